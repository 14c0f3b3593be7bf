/*
 * Shows one image per section front page of a provisional item in a horizontal list inside a
 * front-page card, and opens the tapped page. setupCardView gives the card's RecyclerView a
 * horizontal layout manager, a divider decoration and a SectionsAdapter built from the item's
 * front pages. Depending on a resource flag, the adapter may leave out the first front page.
 * Tapping an image turns on the activity's spinner and looks up the item's catalog on a background
 * thread. If the catalog exists and all its files are present, SpreadActivity opens at the page
 * number; otherwise the activity's open method is used with that page number.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalImage;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalSectionFrontPage;
import com.velrotor.reader.utilities.android.SystemUtil;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.view.DividerItemDecoration;

import java.util.List;

public class SectionsCardHelper {

    private BaseActivity mActivity;
    private LinearLayoutManager mLayoutManager;
    /**
     * Drives both the list contents and the tap handling: its front pages fill the adapter, and
     * its customer and catalog select the database entry.
     */
    private ProvisionalKt.ProvisionalItem mProvisional;

    public SectionsCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional) {
        mActivity = activity;
        mProvisional = provisional;
    }

    /**
     * Builds a fresh layout manager and adapter on each call, so the holder always reflects this
     * helper's provisional item.
     */
    public void setupCardView(FrontPageCardViewHolder holder) {
        mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        holder.mSectionsRecyclerView.setLayoutManager(mLayoutManager);
        holder.mSectionsRecyclerView.addItemDecoration(
                new DividerItemDecoration(Application.getAppContext(), LinearLayoutManager.HORIZONTAL));

        List<ProvisionalSectionFrontPage> frontPages = mProvisional.getFrontPages();
        holder.mSectionsRecyclerView.setAdapter(new SectionsAdapter(frontPages));
    }

    class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.ViewHolder> {

        private final List<ProvisionalSectionFrontPage> mFrontPages;

        public SectionsAdapter(List<ProvisionalSectionFrontPage> frontPages) {
            // When the flag is off, subList(1, size) is a view of the caller's list without its
            // first entry: four front pages show three. An empty list makes subList(1, 0) throw
            // IndexOutOfBoundsException.
            if (ContextHolder.Companion.getInstance().getVlResources().getBoolean(R.bool.show_first_section_in_overview)) {
                mFrontPages = frontPages;
            } else {
                mFrontPages = frontPages.subList(1, frontPages.size());
            }
            // Stable ids are the page numbers returned by getItemId, so two sections with the same
            // page number would share one id.
            setHasStableIds(true);
        }

        /**
         * A null front page makes the listener do nothing, so the spinner is not started.
         */
        private View.OnClickListener getOnClickListener(final ProvisionalSectionFrontPage frontPage) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (frontPage == null) {
                        return;
                    }
                    mActivity.setSpinnerState(true);
                    new AsyncTask<Void, Void, Catalog>() {
                        // Written in doInBackground and read in onPostExecute; AsyncTask runs
                        // these in order, so the UI thread sees the value set in the background.
                        public boolean mPagesExists;

                        @Override
                        protected Catalog doInBackground(Void... params) {
                            DatabaseHelper helper = DatabaseHelper.getDatabaseHelper();
                            Catalog catalog = helper.getCatalog(mProvisional.getCustomer(), mProvisional.getCatalog());
                            // A missing catalog counts as missing files, so the flow falls back to
                            // mActivity.open instead of starting the spread view.
                            mPagesExists = catalog != null && catalog.checkAllFilesExist();
                            return catalog;
                        }

                        @Override
                        protected void onPostExecute(Catalog catalog) {
                            if (mPagesExists) {
                                Intent intent = new Intent(mActivity, SpreadActivity.class);
                                // REORDER_TO_FRONT brings an existing SpreadActivity instance
                                // forward rather than stacking another one.
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtra("com.velrotor.reader.catalog", catalog);
                                intent.putExtra("com.velrotor.reader.provisional", mProvisional);
                                intent.putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", frontPage.getPageNumber());
                                mActivity.startActivity(intent);
                                // When SystemUtil.isBelowLargeHeap() holds, the calling activity
                                // finishes after starting the spread, so it is not kept behind it.
                                if (SystemUtil.isBelowLargeHeap()) {
                                    mActivity.finish();
                                }
                            } else {
                                mActivity.open(mProvisional, null, false, frontPage.getPageNumber());
                            }
                        }
                    }.execute();
                }
            };
        }

        @Override
        public int getItemCount() {
            return mFrontPages.size();
        }

        @Override
        public long getItemId(int position) {
            return mFrontPages.get(position).getPageNumber();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            ProvisionalSectionFrontPage frontPage = mFrontPages.get(position);
            // The largest available image is loaded; without one, neither a picture nor a click
            // listener is set for this row.
            ProvisionalImage image = frontPage.findImageWithHighestResolution();
            if (image != null) {
                // The ratio is set before Glide loads, so the view has its final proportions while
                // the image is still arriving.
                holder.mImageView.setAspectRatio(image.getWidth(), image.getHeight());
                Glide.with(Application.getAppContext()).load(image.getUrl()).into(holder.mImageView);

                if (mFrontPages.size() == 1) {
                    // A single section image is shown without padding
                    holder.mImageView.setPadding(0, 0, 0, 0);
                }

                holder.mImageView.setOnClickListener(getOnClickListener(frontPage));
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_overview_image_layout, parent, false);
            return new ViewHolder(view);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public AspectImageView mImageView;

            public ViewHolder(View itemView) {
                super(itemView);

                mImageView = (AspectImageView) itemView.findViewById(R.id.front_page_image);
            }
        }
    }
}
