/*
 * Binds a publication cover card and handles taps on it. setupCardView sets the image proportions,
 * title, date, a higher load priority for today's and tomorrow's issues and the new badge, then
 * attaches the tap listeners. CoverClickListener opens a title grid for title entries. For other
 * entries it reads the local catalog in the background and chooses between opening the downloaded
 * spread, prompting for a newer version, offering to replace an older catalog, or letting the
 * activity open the provisional. The replace and delete paths both end by calling onClick(null),
 * so the choice is made again with the updated state. Each path turns the spinner on, and paths
 * that end in mActivity.open leave it on.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalImage;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalReplace;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.android.VolatileResources;
import com.velrotor.reader.utilities.android.SystemUtil;
import com.velrotor.reader.ui.ArticlesActivity;
import com.velrotor.reader.ui.GridActivity;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.view.images.GlideHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FrontPageCardHelper {

    private BaseActivity mActivity;
    private ProvisionalKt.ProvisionalItem mProvisional;

    /**
     * Handles the articles quick button: it shows the article list when the catalog is fully
     * downloaded and otherwise passes the provisional to the activity.
     */
    private static class ArticlesClickListener implements View.OnClickListener {
        private ProvisionalKt.ProvisionalItem mProvisional;
        private BaseActivity mActivity;

        public ArticlesClickListener(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional) {
            mActivity = activity;
            mProvisional = provisional;
        }

        @Override
        public void onClick(View v) {
            // The spinner goes on before the database query and is turned off here only when the
            // articles screen starts.
            mActivity.setSpinnerState(true);
            new AsyncTask<Void, Void, Catalog>() {

                // Written in doInBackground and read in onPostExecute. AsyncTask runs these in
                // order, so the value is visible on the UI thread.
                public boolean mPagesExists;

                @Override
                protected Catalog doInBackground(Void... voids) {
                    Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog(mProvisional.getCustomer(), mProvisional.getCatalog());
                    // A catalog that is in the database but missing files counts the same as no
                    // catalog.
                    mPagesExists = catalog != null && catalog.checkAllFilesExist();
                    return catalog;
                }

                @Override
                protected void onPostExecute(Catalog catalog) {
                    // catalog is non-null whenever mPagesExists is true, so the getters below
                    // cannot hit null.
                    if (mPagesExists) {
                        // Start ArticleActivity on catalog
                        Intent articlesIntent = new Intent(mActivity, ArticlesActivity.class);
                        articlesIntent.putExtra("extra_customer", catalog.getCustomer());
                        articlesIntent.putExtra("extra_catalog_id", catalog.getCatalog());
                        mActivity.startActivityForResult(articlesIntent, KioskActivity.RC_VIEW_ARTICLE);
                        mActivity.setSpinnerState(false);
                    } else {
                        // Catalog not downloaded yet, open the provisional
                        mActivity.open(mProvisional, "", false, 0);
                    }
                }
            }.execute();
        }
    }

    /**
     * Decides what a tap on a cover does, based on the provisional's kind and on the state of its
     * local catalog. It also hides the given badge once the user acts on an update.
     */
    public static class CoverClickListener implements View.OnClickListener {
        private final ProvisionalKt.ProvisionalItem mProvisional;
        private final BaseActivity mActivity;
        private final View mNewBadge;

        public CoverClickListener(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, View newBadge) {
            mProvisional = provisional;
            mActivity = activity;

            // newBadge may be null. Every use below checks it first.
            mNewBadge = newBadge;
        }

        private boolean isNewVersion(final Catalog catalog) {
            int catalogSpreadVersion = catalog.getSpreadVersion();

            // A stored version of 3 against a provisional version of 4 gives true. A stored
            // version of 0 or below never counts as older.
            return catalogSpreadVersion > 0 && catalogSpreadVersion < mProvisional.getSpreadVersion();
        }

        /**
         * Reached when no complete local copy exists and the provisional may replace an existing
         * catalog.
         */
        private void showReplaceDialog() {
            VolatileResources res = Application.getVR();

            AlertDialog replaceDialog = new AlertDialog.Builder(mActivity).create();
            replaceDialog.setTitle(res.getString(R.string.new_version_download_prompt_title));
            replaceDialog.setMessage(res.getString(R.string.new_version_download_prompt_message));
            replaceDialog.setCanceledOnTouchOutside(true);

            replaceDialog.setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.download_new), (dialog, which) -> {
                dialog.dismiss();
                startReplaceProcess();
            });

            replaceDialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(R.string.keep), (dialog, which) -> {
                // Keep opens the first catalog in the replace list that is still in the database,
                // at page 0. If none is found, only the spinner is turned off.
                List<ProvisionalReplace> replaceList = mProvisional.getReplaceList();

                if (replaceList != null) {
                    for (ProvisionalReplace provisionalReplace : replaceList) {
                        Catalog replacedCatalog = DatabaseHelper.getDatabaseHelper().getCatalog(provisionalReplace.getCustomer(), provisionalReplace.getCatalog());
                        if (replacedCatalog != null) {
                            SpreadActivity.startSpreadOnPage(mActivity, replacedCatalog, 0, null);
                            break;
                        }
                    }
                }

                dialog.dismiss();
                mActivity.setSpinnerState(false);
            });

            // Cancelling only stops the spinner and opens nothing.
            replaceDialog.setOnCancelListener(dialog -> mActivity.setSpinnerState(false));

            replaceDialog.show();
        }

        /**
         * Downloads the provisional, deletes the catalogs it replaces, then runs the tap again on
         * the main thread.
         */
        private void startReplaceProcess() {
            mActivity.setSpinnerState(true);

            // one download manager is used both for the download and for deleting the replaced catalogs
            DownloadManager manager = new DownloadManager();
            // Because of subscribeOn, startDownload runs on the io scheduler. Its Boolean becomes
            // the value of the Single, and an exception it throws reaches the error consumer.
            Single.<Boolean>create(e -> e.onSuccess(manager.startDownload(mProvisional, false, true, true)))
                    .doOnSuccess(isSuccess -> {

                        // The replaced catalogs are deleted only after a successful download. This
                        // still runs on the io thread, because doOnSuccess comes before observeOn.
                        if (isSuccess) {
                            List<ProvisionalReplace> replaceList = mProvisional.getReplaceList();

                            if (replaceList != null) {
                                for (ProvisionalReplace provisionalReplace : replaceList) {
                                    Catalog replacedCatalog = DatabaseHelper.getDatabaseHelper().getCatalog(provisionalReplace.getCustomer(), provisionalReplace.getCatalog());
                                    if (replacedCatalog != null) {
                                        manager.deleteDownload(replacedCatalog);
                                    }
                                }
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> mActivity.setSpinnerState(false))
                    .subscribe((Consumer<Boolean>) isSuccess -> {
                        // Cleared even when isSuccess is false, so the repeated onClick below
                        // cannot reach showReplaceDialog again and loop.
                        mProvisional.setCanThisReplaceAnExistingCatalog(false);
                        if (mNewBadge != null) mNewBadge.setVisibility(View.GONE);

                        onClick(null);
                    }, e -> {
                        // On error, nothing is retried and the replace flag stays set, so the next
                        // tap offers replacement again.
                        mActivity.showNetworkErrorMessage();
                        L.e("FrontPageCardHelper", e.getMessage(), e);
                    });
        }

        /**
         * Deletes the given catalog in the background. When that succeeds, the tap is rerun, and
         * it now finds no complete local copy.
         */
        protected void executeDeleteCatalogTask(final Catalog catalog) {
            AsyncTask<Void, Void, Boolean> deleteCatalogTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    DownloadManager downloadManager = new DownloadManager();
                    return downloadManager.deleteDownload(catalog);
                }

                @Override
                protected void onPostExecute(final Boolean deleted) {
                    if (deleted) {
                        // Process to new catalog by calling onClick on cover again
                        onClick(null);
                    } else {
                        // Deletion unsuccessful. Show message and do nothing more.
                        final VolatileResources res = Application.getVR();
                        Toast.makeText(mActivity, res.getString(R.string.error_deleting_catalog, catalog.getFormattedTitle()), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            deleteCatalogTask.execute();
        }


        /**
         * Returns a new task on each call, because an AsyncTask instance can execute only once.
         */
        protected AsyncTask<Void, Void, Catalog> getLoadCatalogTask() {
            return new AsyncTask<Void, Void, Catalog>() {

                public boolean mPagesExists;

                @Override
                protected void onPreExecute() {
                    // Runs on the UI thread before the background query, so the spinner shows
                    // during the lookup.
                    mActivity.setSpinnerState(true);
                }

                @Override
                protected Catalog doInBackground(Void... voids) {
                    Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog(mProvisional.getCustomer(), mProvisional.getCatalog());
                    // If catalog has not been downloaded previously then this will be false.
                    mPagesExists = catalog != null && catalog.checkAllFilesExist();
                    return catalog;
                }

                @Override
                protected void onPostExecute(final Catalog catalog) {
                    if (mPagesExists) {
                        // The prompt appears only when the resource flag is on and the stored
                        // spread version is older than the provisional's.
                        if (Application.getVR().getBoolean(R.bool.use_new_version_download_prompt) && isNewVersion(catalog)) {
                            showNewVersionDownloadPrompt(catalog);
                        } else {
                            SpreadActivity.startSpreadOnPage(mActivity, catalog, mProvisional, 0, KioskActivity.RC_VIEW_SPREAD);
                            // On devices where SystemUtil.isBelowLargeHeap() holds, the current
                            // activity finishes after starting the spread.
                            if (SystemUtil.isBelowLargeHeap()) {
                                mActivity.finish();
                            }
                            mActivity.setSpinnerState(false);
                        }
                    } else {
                        // No complete copy: if replacement is allowed the dialog decides,
                        // otherwise the activity opens the provisional.
                        if (mProvisional.getCanThisReplaceAnExistingCatalog()) {
                            showReplaceDialog();
                        } else {
                            mActivity.open(mProvisional, null, false, 0);
                        }
                    }
                }
            };
        }

        @Override
        public void onClick(View v) {
            // Title entries open a grid instead of a catalog. The single entry is customer and
            // folder id joined by "/", for example "c1" and "42" give "c1/42". 7001 is the request
            // code.
            if (mProvisional.isFromTitles()) {
                Intent intent = new Intent(mActivity, GridActivity.class);
                intent.putExtra("extra_title", mProvisional.getTitle());
                intent.putExtra("extra_titles", new String[] { mProvisional.getCustomer() + "/" + mProvisional.getFolderId() });
                mActivity.startActivityForResult(intent, 7001);
            } else {
                // A new task for each tap, since a finished task cannot run again.
                AsyncTask<Void, Void, Catalog> loadCatalog = getLoadCatalogTask();
                loadCatalog.execute();
            }
        }

        /**
         * Offers to replace an older downloaded spread. Download deletes it and reruns the tap,
         * while keep, cancel or back hand the provisional to the activity.
         */
        protected void showNewVersionDownloadPrompt(final Catalog catalog) {
            VolatileResources res = Application.getVR();

            AlertDialog replaceDialog = new AlertDialog.Builder(mActivity).create();
            replaceDialog.setTitle(res.getString(R.string.new_version_download_prompt_title));
            replaceDialog.setMessage(res.getString(R.string.new_version_download_prompt_message));
            replaceDialog.setCanceledOnTouchOutside(true);

            replaceDialog.setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.download_new), (dialog, which) -> {
                dialog.dismiss();

                // hide the new badge as the user is now aware of the update
                mProvisional.setShowNewBadge(false);
                // The badge view follows whatever getShowNewBadge reports after the flag was
                // cleared.
                if (mNewBadge != null) mNewBadge.setVisibility(!mProvisional.getShowNewBadge() ? View.GONE : View.VISIBLE);

                // The download itself starts from the repeated onClick once the old catalog has
                // been deleted.
                executeDeleteCatalogTask(catalog);
            });

            replaceDialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(R.string.keep), (dialog, which) -> {
                dialog.dismiss();
                mActivity.open(mProvisional, null, false, 0);
            });
            /* Handling cancellation or back pressed same as negative action */
            replaceDialog.setOnCancelListener(dialog ->
                    mActivity.open(mProvisional, null, false, 0));

            replaceDialog.show();
        }
    }

    public FrontPageCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional) {
        mActivity = activity;
        mProvisional = provisional;
    }

    public void setupCardView(FrontPageCardViewHolder holder, boolean showArticlesButton) {
        // With no front page image, the view's aspect ratio is left as it was.
        ProvisionalImage frontPageImage = mProvisional.getLargestFrontPage();
        if (frontPageImage != null) {
            holder.mFrontPageImage.setAspectRatio(frontPageImage.getWidth(), frontPageImage.getHeight());
        }

        // The text and date views are null-checked, since a layout may not contain them.
        if (holder.mFrontPageText != null) holder.mFrontPageText.setText(mProvisional.getTitleWithNoDate());
        if (holder.mFrontPageDate != null) {
            // The date is formatted with the pattern from the cover_card_date string resource. It
            // is hidden for title entries, which open a grid instead of one issue.
            holder.mFrontPageDate.setText(DateHelper.convertYYYYMMDD2Format(mProvisional.getPublicationDate(), Application.getVR().getString(R.string.cover_card_date)));
            holder.mFrontPageDate.setVisibility(mProvisional.isFromTitles() ? View.GONE : View.VISIBLE);
        }

        // Load front page image
        boolean isTodayOrTomorrow = mProvisional.getPublicationDate().equals(DateHelper.getTodaysDate()) || mProvisional.getPublicationDate().equals(DateHelper.getTomorrowsDate());
        // The dates are compared as values from DateHelper. An issue dated today or tomorrow loads
        // at HIGH priority, older ones at NORMAL.
        Priority priority = isTodayOrTomorrow ? Priority.HIGH : Priority.NORMAL;

        Glide.with(Application.getAppContext()).load(mProvisional.getCoverImageUrl())
                .apply(new RequestOptions()
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .error(R.drawable.card_front_page_placeholder)
                .priority(priority))
                .transition(new DrawableTransitionOptions().crossFade(400))
                .listener(GlideHelper.getExceptionLoggerListener())
                .into(holder.mFrontPageImage);

        // && binds tighter than ||. The badge shows when the new flag and the resource flag are
        // both true, or whenever this provisional can replace a catalog. For example, a replacing
        // provisional shows it even with the resource flag off.
        boolean showNewBadge = mProvisional.getShowNewBadge() && ContextHolder.Companion.getInstance().appResources.getBoolean(R.bool.use_new_badge_on_first_provisional) || mProvisional.getCanThisReplaceAnExistingCatalog();

        if (showNewBadge) {
            holder.mNewBadgeView.setVisibility(View.VISIBLE);
        } else {
            holder.mNewBadgeView.setVisibility(View.GONE);
        }

        // The badge view is passed in so the listener can hide it after a replace or a new version
        // download.
        holder.mFrontPageCardView.setOnClickListener(new CoverClickListener(mActivity, mProvisional, holder.mNewBadgeView));

        if (holder.mQuickButtonArticles != null) {
            holder.mQuickButtonArticles.setOnClickListener(new ArticlesClickListener(mActivity, mProvisional));
            // The listener is attached even when the button is hidden, so showing it later needs
            // no rebind.
            holder.mQuickButtonArticles.setVisibility(showArticlesButton ? View.VISIBLE : View.GONE);
        }
    }

}
