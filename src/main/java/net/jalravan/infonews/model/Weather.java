/*
 * Groups the condition, temperature and wind of one reading into three holders created along with
 * the Weather. A parser can therefore fill them through setters, and readers can use the getters,
 * without null checks. The holders are inner, non-static classes, so each one exists only with an
 * enclosing Weather. Fields that are never set stay null or zero.
 */
package net.jalravan.infonews.model;

/**
 * Weather conditions at one place and time, as read from an OpenWeatherMap answer.
 */
public class Weather {

    /**
     * Created eagerly, so weather.temperature.getTemp() works on a new object and returns 0.
     */
    public CurrentCondition currentCondition = new CurrentCondition();
    public Temperature temperature = new Temperature();
    public Wind wind = new Wind();

    public class CurrentCondition {
        private String descr;
        private String icon;
        private float pressure;
        private int humidity;

        public String getDescr() {
            return descr;
        }

        public void setDescr(String descr) {
            this.descr = descr;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public float getPressure() {
            return pressure;
        }

        public void setPressure(float pressure) {
            this.pressure = pressure;
        }

        public int getHumidity() {
            return humidity;
        }

        public void setHumidity(int humidity) {
            this.humidity = humidity;
        }
    }

    public class Temperature {
        // Degrees Celsius (the requests ask for metric units).
        private float temp;

        public float getTemp() {
            return temp;
        }

        public void setTemp(float temp) {
            this.temp = temp;
        }
    }

    public class Wind {
        // Metres per second.
        private float speed;

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }
    }
}
