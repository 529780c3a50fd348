/*
 * Holds one feed's URL with the ids of its journal, category and country, and writes itself to a
 * Parcel field by field. The private Parcel constructor reads the fields back in the order
 * writeToParcel writes them: an int, a string, then three ints. Changing one order without the
 * other would put values into the wrong fields.
 */
package net.jalravan.infonews.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An RSS feed of a journal, in one category and country. Parcelable so that fragments can keep
 * lists of feeds in their arguments.
 */
public class Feed implements Parcelable {

    private int id;
    private String url;
    private int journal;
    private int category;
    private int country;

    public Feed(int id, String url, int journal, int category, int country) {
        this.id = id;
        this.url = url;
        this.journal = journal;
        this.category = category;
        this.country = country;
    }

    /**
     * Delegates to the public constructor; Java evaluates arguments left to right, which keeps the
     * reads in the order they were written.
     */
    private Feed(Parcel in) {
        this(in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readInt());
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getJournal() {
        return journal;
    }

    public int getCategory() {
        return category;
    }

    public int getCountry() {
        return country;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeInt(journal);
        dest.writeInt(category);
        dest.writeInt(country);
    }

    /**
     * Android looks up CREATOR by name to rebuild feeds, including feeds inside parcelable lists.
     */
    public static final Parcelable.Creator<Feed> CREATOR = new Parcelable.Creator<Feed>() {
        @Override
        public Feed createFromParcel(Parcel in) {
            return new Feed(in);
        }

        @Override
        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };
}
