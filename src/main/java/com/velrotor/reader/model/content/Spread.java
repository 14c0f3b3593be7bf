/*
 * Describes one displayed spread, either ordinary pages or an interstitial, as a type plus left
 * and right page numbers. It travels between Android components as a Parcelable. Equality and the
 * hash combine the type with both page numbers, and getId reuses the hash, so equal spreads share
 * an id. The parcel order is type, left page, right page, and the Parcel constructor reads in that
 * same order.
 */
package com.velrotor.reader.model.content;

import android.os.Parcel;
import android.os.Parcelable;

public class Spread implements Parcelable {

    public static final String PAGE = "page";
    public static final String INTERSTITIAL = "interstitial";

    /**
     * Defaults to a page spread; a page number of zero or below marks an empty side.
     */
    public String type = PAGE;
    public Pages pages = new Pages();

    public Spread() {
    }

    public Spread(Parcel in) {
        this.type = in.readString();
        this.pages.leftPage = in.readInt();
        this.pages.rightPage = in.readInt();
    }

    public Spread(String type, int leftPage, int rightPage) {
        this.type = type;
        this.pages.leftPage = leftPage;
        this.pages.rightPage = rightPage;
    }

    /**
     * How many pages we have in this spread
     *
     * @return 1 for an interstitial, otherwise the number of valid (positive) pages in the spread
     */
    public int getPageCount() {
        // An interstitial counts as one page whatever its numbers; otherwise left 0 and right 5
        // gives 1, and left 4 and right 5 gives 2.
        if (INTERSTITIAL.equals(type)) {
            return 1;
        }

        int pageCount = 0;
        if (pages.leftPage > 0) pageCount++;
        if (pages.rightPage > 0) pageCount++;
        return pageCount;
    }

    /**
     * Id for this spread, derived from its hash code
     */
    public int getId() {
        // Different spreads can share a hash code, so ids are not guaranteed unique.
        return this.hashCode();
    }

    @Override
    public String toString() {
        return type + ": " + pages.leftPage + ", " + pages.rightPage;
    }

    @Override
    public int hashCode() {
        // type must be non-null here and in equals, or a NullPointerException follows.
        int result = type.hashCode();
        result = 31 * result + pages.leftPage;
        result = 31 * result + pages.rightPage;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Spread spread = (Spread) o;

        if (!pages.equals(spread.pages))
            return false;
        if (!type.equals(spread.type))
            return false;

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeInt(pages.leftPage);
        parcel.writeInt(pages.rightPage);
    }

    public static final Parcelable.Creator<Spread> CREATOR = new Parcelable.Creator<Spread>() {

        @Override
        public Spread createFromParcel(Parcel in) {
            return new Spread(in);
        }

        @Override
        public Spread[] newArray(int size) {
            return new Spread[size];
        }
    };

}
