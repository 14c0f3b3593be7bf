/*
 * Reads a template package's manifest, a text file naming one template set meta file per line, and
 * picks the set that best suits a page's properties and articles. initTemplateManifest builds the
 * manifest path under the app's external files directory, checks that the file exists, parses it
 * into TemplateSet objects and records the customer and folder ID. getTemplateSet asks each set
 * whether it matches, then scores it. Sets matching the current orientation are tried first, and
 * any set ignoring orientation only if none of those scores above zero. The winning score stays in
 * mEvaluation for getEvaluation. The parcel constructor reads fields in the same order that
 * writeToParcel writes them.
 */
package com.velrotor.reader.model.content.templatepackage;

import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

import com.velrotor.reader.Application;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.utilities.L;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TemplateManifest implements Parcelable {

    private static final String TAG = TemplateManifest.class.toString();

    /**
     * Score of the set last chosen by getTemplateSet; 0 when nothing was chosen, since each call
     * resets it before comparing.
     */
    private float mEvaluation = 0f;
    /**
     * Kept in manifest order, so on equal scores the earlier set wins because only a strictly
     * higher score replaces the current pick.
     */
    private ArrayList<TemplateSet> mTemplateSets;

    /** The customer and folder whose template package this manifest is of. */
    private String mCustomer;
    private String mFolderId;

    public static final Parcelable.Creator<TemplateManifest> CREATOR = new Parcelable.Creator<TemplateManifest>() {
        @Override
        public TemplateManifest createFromParcel(Parcel source) {
            return new TemplateManifest(source);
        }

        @Override
        public TemplateManifest[] newArray(int size) {
            return new TemplateManifest[size];
        }
    };

    /**
     * Must read exactly the fields, in the order, that writeToParcel writes.
     */
    private TemplateManifest(Parcel in) {
        mEvaluation = in.readFloat();
        mTemplateSets = in.readArrayList(null);
        mCustomer = in.readString();
        mFolderId = in.readString();
    }

    /**
     * Customer and folder ID stay null here; only initTemplateManifest fills them.
     */
    public TemplateManifest(String manifestFile) throws IOException {
        parsePackageManifest(manifestFile);
    }

    public static TemplateManifest initTemplateManifest(String customer, String folderID) throws IOException {
        // The package directory string is joined directly to "manifest", so it has to end with a
        // slash for the path to name a file inside that directory.
        String manifestFile =
                Application.getAppContext().getExternalFilesDir(null) + "/"
                        + TemplatePackage.getTemplatePackageDirectory(Application.getAppContext(), customer, folderID)
                        + "manifest";
        File manifest = new File(manifestFile);
        // The explicit check puts the full computed path into the exception message.
        if (!manifest.exists()) {
            throw new FileNotFoundException("Manifest file not found: " + manifestFile);
        }
        TemplateManifest templateManifest = new TemplateManifest(manifestFile);
        templateManifest.mCustomer = customer;
        templateManifest.mFolderId = folderID;
        return templateManifest;
    }

    public String getCustomer() {
        return mCustomer;
    }

    public String getFolderId() {
        return mFolderId;
    }

    private void parsePackageManifest(String aPath) throws IOException {
        long startTime = System.currentTimeMillis();

        mTemplateSets = new ArrayList<TemplateSet>();

        // Calculate template root directory
        int pos = aPath.lastIndexOf('/') + 1;
        String rootPath = aPath.substring(0, pos);

        // Read template set names from manifest file
        BufferedReader re = new BufferedReader(new FileReader(aPath));
        String templateSetName = null;
        while ((templateSetName = re.readLine()) != null) {
            // Skip comments
            if (!templateSetName.startsWith("#")) {
                String name = rootPath + templateSetName;
                mTemplateSets.add(new TemplateSet(name));
            }
        }

        L.i(TAG, "Template set count: " + mTemplateSets.size());
        long endTime = System.currentTimeMillis();
        L.i(TAG, "Template manifest parse time: " + (endTime - startTime) + " ms");
    }

    public TemplateSet getTemplateSet(HashMap<String, String> aProperties, List<Article> aArticles) {
        // Check device orientation
        String orientation;
        // Anything other than landscape, an undefined orientation included, is handled as
        // "portrait".
        int deviceOrientation = Application.getAppContext().getResources().getConfiguration().orientation;
        if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "landscape";
        } else {
            orientation = "portrait";
        }

        // Run evaluation with orientation
        mEvaluation = 0f;
        TemplateSet matchTemplateSet = null;
        for (TemplateSet set : mTemplateSets) {
            if (set.matches(aProperties, orientation)) {
                float setEvaluation = set.evaluate(aArticles);
                if (setEvaluation > mEvaluation) {
                    mEvaluation = setEvaluation;
                    matchTemplateSet = set;
                }
            }
        }

        // Run evaluation without orientation
        if (matchTemplateSet == null) {
            for (TemplateSet set : mTemplateSets) {
                if (set.matches(aProperties, null)) {
                    float setEvaluation = set.evaluate(aArticles);
                    if (setEvaluation > mEvaluation) {
                        mEvaluation = setEvaluation;
                        matchTemplateSet = set;
                    }
                }
            }
        }
        // Null when no matching set scored above zero, e.g. every candidate returned -1.
        return matchTemplateSet;
    }

    public float getEvaluation() {
        return mEvaluation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here defines the order the parcel constructor reads.
        dest.writeFloat(mEvaluation);
        dest.writeList(mTemplateSets);
        dest.writeString(mCustomer);
        dest.writeString(mFolderId);
    }
}
