/*
 * Builds the rows of a region picker for the selected kiosk, using the "regions" array in that
 * kiosk's navigation config. The constructor first adds, updates or removes a debug custom region
 * at the end of that array, then turns each entry into a Region and loads the recently used
 * regions saved for the kiosk. When recent regions exist, the list is a "recent" header, the
 * recent rows, an "all" header, and then every region. Otherwise it is only the plain region list.
 * A tap passes the region to the callback and saves its selection time, so the next adapter built
 * for this kiosk shows it as recent.
 */
package com.velrotor.reader.ui;

import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.config.Region;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.utilities.DebugPrefsUtil;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.utilities.android.VolatileResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.RegionViewHolder> {

    private static final String TAG      = "RegionAdapter";
    /**
     * Preference key prefix; the kiosk id is appended with a dot, so each kiosk keeps its own
     * recent list.
     */
    private final String RECENT_USED_REGIONS            = "com.velrotor.reader.recent_used_regions";

    /**
     * View types returned by getItemViewType and used by onCreateViewHolder to pick the header or
     * item layout.
     */
    private static final int HEADER_TYPE                = 0;
    private static final int RECENT_ITEM_TYPE           = 1;
    private static final int ALL_ITEM_TYPE              = 2;



    private final VolatileResources mResources;
    private final RegionPickerFragment.RegionPickerCallBack mCallback;
    private final boolean mIsDarkColor;
    private final JSONObject mConfig;
    /**
     * Maximum number of recent regions kept when a new selection is saved; the kiosk config value
     * overrides the resource default.
     */
    private final int mRecentUsedCount;
    private final String mKioskId;

    /**
     * ArrayList of recent region the user has selected
     */
    private ArrayList<Region> mRecentUsedRegions = new ArrayList<>();

    /**
     * Arraylist of all regions
     */
    private ArrayList<Region> mListOfRegions    = new ArrayList<>();

    /**
     * Reads the selected kiosk once, so the adapter reflects the kiosk chosen when it was built.
     */
    public RegionAdapter(RegionPickerFragment.RegionPickerCallBack callback) {
        mResources = Application.getVR();
        mCallback = callback;
        // Decides whether highlighted rows get white or black text on the theme primary colour.
        mIsDarkColor = UIHelper.isColorDark(mResources.getColor(R.color.theme_primary));


        mKioskId = UserConfig.getSelectedKiosk();
        mConfig = AppConfig.getConfig().getNavigation().getItem(mKioskId);

        // How many recent regions to keep; the kiosk config wins over the resource integer.
        mRecentUsedCount = mConfig.optInt("region_picker_show_recent_used_count",mResources.getInteger(R.integer.region_picker_show_recent_used_count));

        JSONArray regions = mConfig.optJSONArray("regions");

        if (regions != null) {
            // A non-empty debug string makes sure the array ends with the custom entry; an empty
            // one strips it. An empty regions array makes the last-element lookup throw
            // JSONException, which is logged, and parsing continues with no custom entry.
            String customRegionString = DebugPrefsUtil.getCustomRegion();

            try {
                if (!TextUtils.isEmpty(customRegionString)) {

                    // If the last region has id 9999, just update it. Otherwise create it and append
                    JSONObject customRegion = regions.getJSONObject(regions.length() - 1);
                    // Only the final element is checked, so a custom entry elsewhere in the array
                    // is neither updated nor removed.
                    if (customRegion.optInt("id", 0) == 9999) {
                        customRegion.put("title", customRegionString);
                        customRegion.put("titles", new JSONArray().put(customRegionString));

                    } else {
                        JSONObject newCustomRegion = new JSONObject();
                        newCustomRegion.put("id", 9999);
                        newCustomRegion.put("title", customRegionString);
                        newCustomRegion.put("titles", new JSONArray().put(customRegionString));

                        regions.put(newCustomRegion);
                    }
                } else {
                    // remove the last region, if it has id 9999 - which is the custom one
                    JSONObject customRegion = regions.getJSONObject(regions.length() - 1);
                    // JSONArray.remove needs API 19, so on older platforms a trailing custom entry
                    // stays in the list.
                    if (customRegion.optInt("id", 0) == 9999 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        regions.remove(regions.length() - 1);
                    }
                }
            } catch (JSONException je) {
                L.e(TAG, je.getMessage(), je);
            }

            Region region;
            // Entries that are not JSON objects are skipped; missing fields fall back to optInt's
            // 0 and optString's empty string.
            for (int i=0;i<regions.length();i++) {
                JSONObject object = regions.optJSONObject(i);
                if (object != null) {
                    region = new Region(object.optInt("id"),
                                        object.optString("title"),
                                        object.optString("image_url"));
                    mListOfRegions.add(region);
                }
            }
        }

        // Runs last, after mConfig and mKioskId are set, because it reads both.
        initRecentRegions();
    }

    /**
     * Maps an adapter position to a full Region. Recent rows hold only an id and a time, so their
     * title and image come from the matching entry in mListOfRegions. If that id is no longer
     * configured, it returns null. For "all" rows the two headers and the recent rows are
     * subtracted: with 3 recent and 10 regions, position 5 gives index 0 and position 14 gives
     * index 9.
     */
    private Region getRegion(int position) {
        if (getItemViewType(position) == RECENT_ITEM_TYPE) {
            Region recent = mRecentUsedRegions.get(position - 1);

            for (Region region : mListOfRegions) {
                if (region.getId() == recent.getId()) {
                    return region;
                }
            }

            return null;
        } else {

            if (mRecentUsedRegions.size() > 0) {
                return mListOfRegions.get(position - 2 - mRecentUsedRegions.size());
            } else {
                return mListOfRegions.get(position);
            }
        }
    }


    /**
     * Sorts regions with the most recently selected first
     */
    public static class RegionTimeComparator implements Comparator<Region> {
        @Override
        public int compare(Region region1, Region region2) {
            // Newest first: a later time in region1 makes diff negative, so region1 sorts ahead.
            // Null arguments or equal times compare as 0.
            if (region1 != null && region2 != null) {
                long diff = region2.getSelectedTime() - region1.getSelectedTime();
                if (diff < 0) {
                    return -1;
                } else if (diff > 0){
                    return 1;
                }
            }
            return 0;
        }
    }

    /**
     * Save the user's select time of this region
     * ArrayList size will be cut down to number of mRecentUsedCount
     * @param currentRegion - The region selected
     */
    private void saveRegionSelectedTime(Region currentRegion) {

        if (mConfig.optBoolean("region_picker_show_recent_used", mResources.getBoolean(R.bool.region_picker_show_recent_used))) {

            // Need to remove the region from list if it is there, to make it the
            // newest - at bottom of list
            mRecentUsedRegions.remove(currentRegion);
            mRecentUsedRegions.add(currentRegion);

            // Over the limit, the list is sorted newest first and the last (oldest) entry dropped.
            // With a limit of 3 and four entries, the oldest goes and the new one stays. Below the
            // limit, the list is not sorted and the new entry stays at the end.
            if (mRecentUsedRegions.size() > mRecentUsedCount) {
                Collections.sort(mRecentUsedRegions, new RegionTimeComparator());
                mRecentUsedRegions.remove(mRecentUsedRegions.size() - 1);
            }

            // Stored as an object keyed by the id as a string, for example
            // {"12":{"id":12,"time":...}}, which initRecentRegions parses back.
            JSONObject jsonObj = new JSONObject();

            for (Region region : mRecentUsedRegions) {
                try {
                    JSONObject regionJsonObj = new JSONObject();

                    regionJsonObj.put("id", region.getId());
                    regionJsonObj.put("time", region.getSelectedTime());
                    jsonObj.put("" + region.getId(), regionJsonObj);

                } catch (JSONException jsoe) {
                    L.e(TAG, jsoe.getMessage(), jsoe);
                }
            }

            // Overwrites the whole stored list for this kiosk on each save.
            ReaderPreferenceUtilities.applyPreferenceValue(RECENT_USED_REGIONS + "." + mKioskId, jsonObj.toString());

            L.v(TAG, "Saved recent regions: " + jsonObj.toString());
        }
    }

    /**
     * Adds the two header rows only when a recent section exists: 10 regions and 3 recent give 15
     * rows, while 10 regions and no recent give 10.
     */
    @Override
    public int getItemCount() {

        int recentRegionsSize = mRecentUsedRegions.size();

        if (recentRegionsSize > 0) {
            return mListOfRegions.size() + recentRegionsSize + 2;
        } else {
            return mListOfRegions.size();
        }
    }

    @Override
    public int getItemViewType(int position) {

        // With r recent regions, positions 0 and r+1 are headers, 1 to r are recent rows, and the
        // rest are "all" rows. With no recents, every position is an "all" row.
        int recentRegionsSize = mRecentUsedRegions.size();

        if (recentRegionsSize > 0 && (position == 0 || position == (recentRegionsSize + 1))) {
            return HEADER_TYPE;
        } else if (recentRegionsSize >0 && position > 0 && position < (recentRegionsSize + 1)) {
            return RECENT_ITEM_TYPE;
        } else {
            return ALL_ITEM_TYPE;
        }
    }

    /**
     * Get the position of the current selected region
     * Only searched when no recent regions are shown, otherwise 0
     * @return int - position (zero indexed) of position to scroll to;
     */
    public int getScrollPositionOfSelectedRegion() {
        // With recents shown, position 0 is returned so the list opens at the top. Without
        // recents, list indexes equal adapter positions, so the matching index can be returned
        // directly. No match also gives 0.
        if (mRecentUsedRegions.size() == 0) {
            int size = mListOfRegions.size();

            for (int i = 0; size > i; i++ ) {

                if (mListOfRegions.get(i).getId() == getSelectedRegionId()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Get the selected region id
     */
    protected int getSelectedRegionId() {
        // Read on every call, so binding and click handling see the stored selection at that
        // moment.
        return UserConfig.getSelectedRegion(mKioskId);
    }

    /**
     * Init the list of recent used regions
     */
    protected void initRecentRegions() {

        // When the config turns this feature off, the recent list stays empty and no header rows
        // appear.
        if (mConfig.optBoolean("region_picker_show_recent_used", mResources.getBoolean(R.bool.region_picker_show_recent_used))) {

            // The "{}" default gives an empty list when nothing has been saved for this kiosk.
            String recentRegionsJsonString = ReaderPreferenceUtilities.getPreferencesString(RECENT_USED_REGIONS + "." + mKioskId,"{}");

            try {
                JSONObject obj = new JSONObject(recentRegionsJsonString);

                Iterator iterator = obj.keys();

                while(iterator.hasNext()) {

                    // A bad entry is logged and skipped without losing the others.
                    try {
                        JSONObject jsonObj = obj.getJSONObject((String) iterator.next());
                        mRecentUsedRegions.add(new Region(jsonObj.getInt("id"), jsonObj.getLong("time")));

                    } catch (JSONException jse) {
                        L.e(TAG, jse.getMessage(), jse);
                    }
                }

                // Sorted newest first, so the recent section shows the most recently picked region
                // at the top.
                Collections.sort(mRecentUsedRegions, new RegionTimeComparator());

            } catch (JSONException jse) {
                L.e(TAG, jse.getMessage(), jse);
            }
        }
    }

    @Override
    public void onBindViewHolder(RegionAdapter.RegionViewHolder holder, int position) {

        if (getItemViewType(position) == HEADER_TYPE) {
            // Set header item
            if (position == 0) {
                // Position 0 is the first header; any other header position is the "all" header.
                holder.mHeaderTextView.setText(R.string.recent);
            } else {
                holder.mHeaderTextView.setText(R.string.all);
            }

        } else {
            final Region region = getRegion(position);
            // A recent entry whose id no longer matches a configured region is left showing
            // whatever the recycled view held.
            if (region == null) {
                return;
            }

            // If image is not there, use title instead.
            if (!TextUtils.isEmpty(region.getImageUrl())) {
                holder.mImageView.setVisibility(View.VISIBLE);
                holder.mTextView.setVisibility(View.GONE);

                Glide.with(Application.getAppContext())
                        .load(region.getImageUrl())
                        .into(holder.mImageView);

            } else {
                holder.mImageView.setVisibility(View.GONE);
                holder.mTextView.setVisibility(View.VISIBLE);

                String title = region.getTitle().trim();
                holder.mTextView.setText(title);
            }
            // With a recent section, only the recent row of the selected region is highlighted,
            // not its row in the full list. Without one, the selected region's only row is
            // highlighted.
            if (region.getId() == getSelectedRegionId() && (mRecentUsedRegions.size() == 0 || getItemViewType(position) == RECENT_ITEM_TYPE)) {
                holder.mLinearLayout.setBackgroundColor(mResources.getColor(R.color.theme_primary));
                holder.mTextView.setTextColor(mIsDarkColor ? 0xffffffff : 0xff000000);
            } else {
                // Non-selected rows reset the background and text colour, because recycled holders
                // may still carry the highlight.
                holder.mLinearLayout.setBackgroundResource(R.drawable.region_picker_selector_background);
                holder.mTextView.setTextColor(mResources.getColor(R.color.dark_grey));
            }

            holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {

                        // If user selects the currently selected region again, nothing much happens
                        if ((region.getId() != getSelectedRegionId())) {
                            // The callback gets the full region's id and title; the saved Region
                            // keeps only the id and time.
                            mCallback.newRegionSelected(region.getId(),region.getTitle());

                            long time = System.currentTimeMillis();
                            Region recentRegion = new Region(region.getId(), time);
                            saveRegionSelectedTime(recentRegion);
                        } else {
                            mCallback.sameRegionSelected();
                        }
                    }
                }
            });
        }
    }

    @Override
    public RegionAdapter.RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Header rows and region rows use separate layouts, chosen by the view type from
        // getItemViewType.
        View v = null;

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        if (viewType == HEADER_TYPE) {
            v = layoutInflater.inflate(R.layout.regionpicker_header, parent, false);
        } else {
            v = layoutInflater.inflate(R.layout.regionpicker_item, parent, false);
        }

        return new RegionViewHolder(v);
    }

    /**
     * Each holder looks up all four views. Binding uses only mHeaderTextView for header rows and
     * the other three for region rows.
     */
    public class RegionViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mLinearLayout;
        ImageView   mImageView;
        TextView    mTextView;
        TextView    mHeaderTextView;

        public RegionViewHolder(View v) {
            super(v);
            mImageView = (ImageView) v.findViewById(R.id.region_picker_item_imageview);
            mTextView = (TextView) v.findViewById(R.id.region_picker_item_textview);
            mLinearLayout = (LinearLayout) v.findViewById(R.id.region_picker_overlay);

            mHeaderTextView = (TextView) v.findViewById(R.id.region_picker_header_text);
        }

    }
}
