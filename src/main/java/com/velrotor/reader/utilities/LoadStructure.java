/*
 * Loads the folder structure and hands it to the activity's structure fragments. run fetches the
 * root Edition and, when a resource flag allows, links each sub-folder to a matching provisional.
 * It then posts to the activity's handler to update every StructureFragment, turn off the spinner
 * and notify the callback once. The activity is held through a SoftReference, so run does nothing
 * once it has been collected.
 */
package com.velrotor.reader.utilities;

import android.app.Fragment;
import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.StructureFragment;
import com.velrotor.reader.model.content.Edition;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.parsers.StructureParser;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.List;

public class LoadStructure implements Runnable {

    public interface Callback {
        void setFolder(Edition edition);
    }

    /**
     * Cleared after its first call, so running the same instance again does not notify it twice.
     */
    private Callback callback;

    private final SoftReference<AbstractServerActivity> activitySoftReference;

    private static final String TAG = LoadStructure.class.toString();

    public LoadStructure(AbstractServerActivity activity, Callback callback) {
        activitySoftReference = new SoftReference<AbstractServerActivity>(activity);
        this.callback = callback;
    }

    public LoadStructure(AbstractServerActivity activity) {
        this(activity, null);
    }

    @Override
    public void run() {
        final AbstractServerActivity activity = activitySoftReference.get();
        if (activity != null) {
            final Context context = activity.getApplicationContext();
            // The edition is null when the structure cannot be read; fragments and the callback
            // then receive null.
            final Edition edition = getFolder(context);

            loadProvisionals(context, edition);

            // Update the children when we finish the folder request
            activity.getHandler().post(new Runnable() {
                @Override
                public void run() {

                    for (Fragment fragment : activity.getFragments()) {
                        if (fragment instanceof StructureFragment) {
                            StructureFragment structureFrag = (StructureFragment) fragment;
                            structureFrag.setFolder(edition);
                            structureFrag.dataStructureChanged();
                        }
                    }

                    activity.setSpinnerState(false);

                    if (callback != null) {
                        callback.setFolder(edition);
                        callback = null;
                    }

                }
            });
        }

    }

    private Edition getFolder(Context context) {
        Edition edition;
        try {
            edition = StructureParser.getStructure(context);
        } catch (IOException e) {
            L.w(TAG, "Could not retrieve structure for activity", e);
            edition = null;
        }
        return edition;
    }

    private void loadProvisionals(Context context, Edition edition) {
        // Linking happens only when the structure1_load_provisionals flag is set and a structure
        // was loaded. A failed fetch leaves every folder's provisional as it was.
        if (context.getResources().getBoolean(R.bool.structure1_load_provisionals) && edition != null) {
            try {
                List<Provisional> provisionals = Provisional.getProvisionals(context);
                linkStructureToProvisionals(edition, provisionals);
            } catch (IOException e) {
                L.d(TAG, context.getString(R.string.log_debug_io_exception_caught), e);
            }
        }
    }

    /**
     * Walks the tree depth first and sets each child folder's provisional, or null when none
     * matches, which replaces any earlier link. The root edition itself is not linked.
     */
    private void linkStructureToProvisionals(Edition edition, List<Provisional> provisionals) {

        for (Edition child : edition.getEditions()) {

            // Link provisionals to folder here so we can reuse it
            Provisional provisional = findFirstProvisionalAvailable(child.getId(), child.getCustomer(), provisionals);
            child.setProvisional(provisional);

            // Recurse into sub-folders
            if (child.hasSubFolders()) {
                linkStructureToProvisionals(child, provisionals);
            }
        }

    }

    /**
     * Returns the first provisional of the same customer whose folder id equals this one, or, for
     * a negative numeric id, the first provisional of that customer. For example, folder id -3
     * with customer c takes the first provisional of c. A non-numeric id parses to 0 and must
     * match exactly.
     */
    private Provisional findFirstProvisionalAvailable(String folderId, String customer, List<Provisional> provisionals) {

        for (Provisional provisional : provisionals) {

            // Defaults to 0 if we have non-numerical folder ids
            int folderIdVal = 0;
            try {
                folderIdVal = Integer.parseInt(folderId);
            } catch (NumberFormatException ignored) {
            }

            // A negative folder id matches any provisional of the customer
            if (provisional.getCustomer().equals(customer) && (folderId.equals(provisional.getFolderId()) || folderIdVal < 0)) {
                return provisional;
            }
        }
        return null;
    }
}
