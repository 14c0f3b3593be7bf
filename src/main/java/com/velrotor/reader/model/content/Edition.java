package com.velrotor.reader.model.content;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.KioskSelectable;
import com.velrotor.reader.utilities.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Edition implements ImageContainer, Serializable, KioskSelectable {
    private static final String TAG = Edition.class.toString();
    private String id;
    private String name;
    private String customer;
    private String image;
    private String imageFileName;
    private String catalog;
    private String version;

    private String date;
    private boolean isLeafNode = false;

    // Parent of this edition and its children (more specific).
    private Edition parent;
    private List<Edition> editions;
    private Provisional provisional;

    public Edition(final String id) {
        this.id = id;

        // Since most editions only will have one child instance we start with size 1
        editions = new ArrayList<>(1);
    }

    /**
     * Returns the online location for this ImageContainer for the given Bitmaps.
     *
     * @param context     Used to get resources.
     * @param bitmapsEnum Defines the Bitmaps type we are wanting.
     * @return Online location.
     */
    public String getOnlineLocation(Context context, Bitmaps bitmapsEnum) {
        String url;
        // An explicit image wins, then the provisional's cover. A leaf node gets the demo cover,
        // and anything else gets null.
        if (image != null && !"".equals(image)) {
            url = image;
        } else if (provisional != null) {
            url = provisional.getOnlineLocation(context, bitmapsEnum);
        } else if (isLeafNode) {
            url = context.getResources().getString(R.string.url_demo_cover);
            // Records the demo cover's file name so getLocalLocation builds the matching local
            // path.
            setImageFileName(url);
        } else {
            url = null;
        }

        return url;
    }

    /**
     * Returns this ImageContainer local location for the given Bitmaps.
     *
     * @param context    Used to get resources.
     * @param bitmapEnum Defines the Bitmaps type we are wanting.
     * @return Local location.
     */
    public String getLocalLocation(Context context, Bitmaps bitmapEnum) {
        String path;
        if (image != null && !"".equals(image)) {
            setImageFileName(image);
            // The local path is built from customer, id and the image URL stripped to
            // alphanumerics.
            path = context.getString(R.string.local_url_structure, customer, id, imageFileName);
        } else if (provisional != null) {
            path = provisional.getLocalLocation(context, bitmapEnum);
        } else if (isLeafNode) {
            setImageFileName(context.getResources().getString(R.string.url_demo_cover));
            path = context.getString(R.string.local_url_structure, customer, id, imageFileName);
        } else {
            path = null;
        }

        return path;
    }

    public Provisional getProvisional() {
        return provisional;
    }

    public void setProvisional(Provisional provisional) {
        this.provisional = provisional;

        // Editions without a provisional are leaf nodes.
        isLeafNode = (this.provisional == null);
    }

    /**
     * Returns the title of this EditionID if set name otherwise provisional title.
     *
     * @param context Used to fetch resources.
     * @return Returns this Edition's title.
     */
    public String getTitle(Context context) {
        String title;
        if (name != null) {
            title = name;
        } else {
            // Needs a provisional whenever no name is set.
            title = provisional.getTitle(context);
        }
        return title;
    }

    public void addEdition(final Edition edition) {
        editions.add(edition);
    }

    /**
     * Returns true if this Edition has a parent.
     */
    public boolean hasParent() {
        return parent != null;
    }

    /**
     * Returns true on this Edition has subfolders.
     */
    public boolean hasSubFolders() {
        return editions != null && editions.size() > 0;
    }

    public Edition getParent() {
        return parent;
    }

    public void setParent(final Edition parent) {
        this.parent = parent;
    }

    /**
     * Returns all the subfolders of this folder.
     */
    public List<Edition> getEditions() {
        return editions;
    }

    /**
     * Returns all subfolders that are non-empty.
     *
     * @return folders that have items in them.
     */
    public List<Edition> getNonEmptyEditions() {
        List<Edition> returnEditions = new ArrayList<>();
        // The subfolders are wrapped in the first child Edition.
        Edition rootEdition = editions.get(0);
        List<Edition> childEditions = rootEdition.getEditions();
        for (Edition edition : childEditions) {
            if (!edition.isLeafNode) {
                returnEditions.add(edition);
            }
        }
        return returnEditions;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the name of this EditionID
     *
     * @return name of this EditionID
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the prefix for this edition
     *
     * @return Customer string
     */
    public String getPrefix() {
        // Not used in getOnlineLocation()
        return customer;
    }

    /**
     * Returns the folder id of this edition.
     *
     * @return folderId.
     */
    public String getFolderId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
        setImageFileName(this.image);
    }

    private void setImageFileName(final String url) {
        // Strip non-alphanumeric characters from the url before saving filename
        if (url != null) {
            imageFileName = StringHelper.stripNonAlphaNumeric(url);
        }
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDate(final String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Edition edition = (Edition) o;

        // The parent is compared by id only. A full comparison would compare the parent's child
        // list, and its children would compare their parents again.
        return !(customer != null ? !customer.equals(edition.customer) : edition.customer != null) &&
                !(editions != null ? !editions.equals(edition.editions) : edition.editions != null) &&
                !(id != null ? !id.equals(edition.id) : edition.id != null) &&
                !(image != null ? !image.equals(edition.image) : edition.image != null) &&
                !(name != null ? !name.equals(edition.name) : edition.name != null) &&
                !(parent != null ? edition.parent == null || !(parent.id != null ? parent.id.equals(edition.parent.id) : edition.parent.id == null) : edition.parent != null) &&
                !(provisional != null ? !provisional.equals(edition.provisional) : edition.provisional != null) &&
                !(catalog != null ? !catalog.equals(edition.catalog) : edition.catalog != null) &&
                !(version != null ? !version.equals(edition.version) : edition.version != null) &&
                !(date != null ? !date.equals(edition.date) : edition.date != null);

    }

    @Override
    public int hashCode() {
        // Uses a subset of the fields equals compares, so equal editions always hash the same.
        int result = provisional != null ? provisional.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (customer != null ? customer.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (parent != null && parent.id != null ? parent.id.hashCode() : 0);
        result = 31 * result + (catalog != null ? catalog.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(Object another) {

        // Both editions need a non-null name; a null one throws NullPointerException.
        return this.name.compareTo(((Edition) another).name);
    }
}
