/*
 * Models one category of a catalog as a named, inclusive page range with stored color codes, and
 * maps it to and from the categories table. A category is built with its owning CatalogID, and
 * setCatalog can attach a different one later. getInsertValues writes that catalog's database id
 * next to the category's own columns. getCategoryInPage finds which category a page falls into,
 * and getColor turns the colors text into a display color.
 */
package com.velrotor.reader.model.content;

import android.content.ContentValues;
import android.content.res.Resources;
import android.graphics.Color;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;

import java.util.List;

/**
 * Implements getting access to Category data.
 */
public class Category implements Container, PaperPart {
    private static final String TAG = Category.class.toString();

    /**
     * Key names as defined in the CREATE_CATEGORY_TABLE_STATEMENT below.
     */
    public static final String CATEGORY_TABLE_NAME = "categories";
    public static final String COLORS = "colors";
    public static final String FIRST = "first";
    public static final String LAST = "last";
    public static final String NAME = "name";
    public static final String NUMBER = "number";

    /**
     * Implements SQL creating a Category.
     *
     * <pre>
     * CREATE TABLE IF NOT EXISTS categories( \
     * catalogID int, \
     * first int, \
     * last int, \
     * name text, \
     * colors text, \
     * number int, \
     * FOREIGN KEY(catalogID) REFERENCES catalogs( catalogID) ON DELETE CASCADE)</pre>
     */
    public static final String CREATE_CATEGORY_TABLE_STATEMENT = "CREATE TABLE IF NOT EXISTS " +
            CATEGORY_TABLE_NAME +
            "(catalogID int, " +
            FIRST + " int, " +
            LAST + " int, " +
            NAME + " text, " +
            COLORS + " text, " +
            NUMBER + " int, " +
            "FOREIGN KEY(catalogID) REFERENCES catalogs( " + CatalogID.CATALOG_ID + ")" +
            " ON DELETE CASCADE)";


    /**
     * Not final, unlike the other fields, because setCatalog can replace it after construction.
     */
    private CatalogID catalogID;
    private final int first;
    private final int last;
    private final String name;
    private final String colors;
    private final int number;
    /**
     * Holds the last parsed color; it stays null until getColor parses a non-empty colors value.
     */
    private Integer color;

    public Category(CatalogID catalogID, int first, int last, String name,
                    String colors, int number) {
        this.catalogID = catalogID;
        this.first = first;
        this.last = last;
        this.name = name;
        this.colors = colors;
        this.number = number;
    }

    public CatalogID getCatalogID() {
        return catalogID;
    }

    public int getFirst() {
        return this.first;
    }

    public int getLast() {
        return last;
    }

    public String getName() {
        return name;
    }

    public String getColors() {
        return colors;
    }

    /**
     * Parses only the first comma-separated entry as hex, so "ff0000,000000" gives
     * Color.parseColor("#ff0000"). An entry that parseColor does not accept throws
     * IllegalArgumentException.
     */
    public Integer getColor() {
        if (colors != null && colors.length() > 0) {
            String[] strArray = colors.split(",");
            // strArray[0] contains "normal" color sceme and the array is of length 1 in the "bw" scheme
            color = Color.parseColor("#" + strArray[0]);
        }
        return color;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public String getTableName() {
        return CATEGORY_TABLE_NAME;
    }

    @Override
    public ContentValues getInsertValues() {
        // The catalog must be set here, because its database id fills the catalogID column that
        // links the row to its catalog.
        ContentValues values = new ContentValues();
        values.put(CatalogID.CATALOG_ID, catalogID.getDatabaseID());
        values.put(FIRST, first);
        values.put(LAST, last);
        values.put(NAME, name);
        values.put(COLORS, colors);
        values.put(NUMBER, number);
        return values;
    }

    @Override
    public String toString() {
        Resources resources = Application.getAppContext().getResources();
        String from = resources.getString(R.string.article_spinner_from);
        String to = resources.getString(R.string.article_spinner_to);
        // Joins the name, the localized "from" label, first, the localized "to" label and last,
        // with spaces between them.
        return name + " " + from + " " + first + " " + to + " " + last;
    }

    @Override
    public boolean equals(Object object) {
        // Equality uses first, last, name and number only; colors and the owning catalog are
        // ignored.
        if (this == object) return true;
        if (!(object instanceof Category)) return false;

        Category category = (Category) object;

        if (first != category.first) return false;
        if (last != category.last) return false;
        if (name != null ? !name.equals(category.name) : category.name != null) return false;
        return number == category.number;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields equals compares, so equal categories still get equal
        // hashes.
        int result = first;
        result = 31 * result + last;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    /**
     * Returns the first category in list order whose inclusive range contains pageIndex. With
     * ranges 1–4 and 5–8, page 5 gives the second; it returns null for a null list or when no
     * range matches.
     */
    public static Category getCategoryInPage(List<Category> categories, int pageIndex){
        if(categories == null)
            return null;

        for (Category category : categories){
            if(category.getFirst() <= pageIndex && pageIndex <= category.getLast())
                return category;
        }

        return null;
    }

    public void setCatalog(CatalogID catalogID) {
        this.catalogID = catalogID;
    }
}
