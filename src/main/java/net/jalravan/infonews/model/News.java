/*
 * Serializable news item holding a title, description, link, image link, publication date and the
 * id of its source feed. The date is kept as a Calendar. The Date constructor and setDate(Date)
 * wrap a Date in a new Calendar in the default time zone and locale, so both full constructors end
 * in the same state.
 */
package net.jalravan.infonews.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class News implements Serializable {

    private Calendar datePub;
    private String url;
    private String title;
    private String description;
    private String imageUrl;
    /**
     * The id of the feed the news came from, which CategoryNewsRequest passes to look up stored news.
     */
    private int feedId;

    /**
     * Leaves every field at its default (null or 0) for callers that fill the item through the
     * setters.
     */
    public News() {
    }

    public News(String title, Calendar datePub, String description, String url, String imageUrl, int feedId) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.datePub = datePub;
        this.description = description;
        this.url = url;
        this.feedId = feedId;
    }

    public News(String title, Date date, String description, String url, String imageUrl, int feedId) {
        this.imageUrl = imageUrl;
        this.title = title;
        setDate(date);
        this.description = description;
        this.url = url;
        this.feedId = feedId;
    }

    public String getImage() {
        return imageUrl;
    }

    public void setImage(String image) {
        this.imageUrl = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Calendar getDate() {
        return datePub;
    }

    public void setDate(Calendar date) {
        this.datePub = date;
    }

    /**
     * Needs a non-null date, since Calendar.setTime reads it; the Calendar keeps only the time
     * value, so later changes to the caller's Date do not reach it.
     */
    public void setDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        this.datePub = calendar;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFeedId() {
        return feedId;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }
}
