/*
 * Describes one downloaded template package (customer, folder ID, template generation and local
 * path) and maps it to a row of the template_package table. Through the Container methods it
 * supplies the table name and insert values keyed by the same column constants that
 * CREATE_TEMPLATE_PACKAGE_TABLE and COLUMNS use, and toJson writes the same four keys. equals and
 * hashCode both cover all four fields. getTemplatePackageDirectory formats the package's local
 * directory from a string resource with the customer and folder ID, which TemplateManifest uses to
 * find the manifest.
 */
package com.velrotor.reader.model.content.templatepackage;

import android.content.ContentValues;
import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Container;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplatePackage implements Container, Serializable {

    private static final String TAG = TemplatePackage.class.toString();
    public static final String TEMPLATE_PACKAGE_TABLE_NAME = "template_package";
    public static final String CUSTOMER = "customer";
    public static final String FOLDER_ID = "folderID";
    public static final String GENERATION = "generation";
    public static final String PATH = "path";
    public static final String TEMPLATES_ZIP = "templates.zip";
    /**
     * Same columns, in the same order, as the CREATE statement.
     */
    public static final String[] COLUMNS = {CUSTOMER, FOLDER_ID, GENERATION, PATH};
    /**
     * Bind arguments go customer first, folder ID second, matching the placeholder order.
     */
    public static final String whereClauseCustomerFolderId = CUSTOMER + " = ? AND " + FOLDER_ID +" = ?";

    /**
     * IF NOT EXISTS lets this run on every database open; with no key or unique constraint, the
     * schema accepts several rows for one customer and folder.
     */
    public static final String CREATE_TEMPLATE_PACKAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TEMPLATE_PACKAGE_TABLE_NAME + "("
            + CUSTOMER + " text"
            + ", " + FOLDER_ID + " text"
            + ", " + GENERATION + " int"
            +", " + PATH + " text);";

    private final String customer;
    private final String folderID;
    private final int generation;
    private final String path;

    @Override
    public String getTableName() {
        return TEMPLATE_PACKAGE_TABLE_NAME;
    }

    public TemplatePackage(String customer, String folderID, int generation, String path) {
        this.customer = customer;
        this.folderID = folderID;
        this.generation = generation;
        this.path = path;
    }

    @Override
    public ContentValues getInsertValues() {
        ContentValues values = new ContentValues();
        values.put(CUSTOMER, customer);
        values.put(FOLDER_ID, folderID);
        values.put(GENERATION, generation);
        values.put(PATH, path);
        return values;
    }

    public String getCustomer() {
        return customer;
    }

    public String getFolderID() {
        return folderID;
    }

    public int getGeneration() {
        return generation;
    }

    /** What identifies the package's content: its template generation. */
    public String getHash() {
        return String.valueOf(getGeneration());
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "TemplatePackage{" +
                "customer='" + customer + '\'' +
                ", folderID=" + folderID +
                ", generation=" + generation +
                ", path='" + path + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Two packages are equal only if customer, folder ID, generation and path all are;
        // customer is dereferenced without a null check here and in hashCode, so it has to be
        // non-null.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TemplatePackage that = (TemplatePackage) o;

        if (folderID != null ? !folderID.equals(that.folderID) : that.folderID != null) return false;
        if (generation != that.generation) return false;
        if (!customer.equals(that.customer)) return false;
        return !(path != null ? !path.equals(that.path) : that.path != null);

    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, with 0 for a null folder ID or path, so equal
        // packages hash alike.
        int result = customer.hashCode();
        result = 31 * result + (folderID != null ? folderID.hashCode() : 0);
        result = 31 * result + generation;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }

    public JSONObject toJson() throws JSONException {
        // Keys match the column names, so the JSON and the table row use one naming.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(CUSTOMER, customer);
        jsonObject.put(FOLDER_ID, folderID);
        jsonObject.put(GENERATION, generation);
        jsonObject.put(PATH, path);
        return jsonObject;
    }

    public static final String getTemplatePackageDirectory(Context context, String customer, String folderID) {
        // The resource is a format string filled with the customer and then the folder ID.
        return context.getString(R.string.local_url_template_package, customer, folderID);
    }
}
