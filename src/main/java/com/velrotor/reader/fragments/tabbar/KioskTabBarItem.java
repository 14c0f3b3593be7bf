/*
 * Tab bar item that switches KioskActivity to the kiosk configured in XML. onInflate reads
 * customer, folder, tab number, title, archive flag and an optional start date. A click puts them
 * all into the intent for KioskActivity. onCreateView and onResume compare the tab number with the
 * hosting KioskActivity, so exactly the matching tab shows as selected.
 */
package com.velrotor.reader.fragments.tabbar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.Application;
import com.velrotor.reader.KioskActivity;
import com.velrotor.reader.R;

public class KioskTabBarItem extends VelrotorTabBarItem {

    private static final String TAG = KioskTabBarItem.class.toString();

    protected String customer;
    protected String folderId;
    protected String mKioskStartDate;
    /**
     * Identifies this tab; it defaults to 0 and is compared with KioskActivity's current tab
     * number.
     */
    protected Integer kioskTabNumber;
    protected String kioskTabTitle;
    protected boolean isArchiveEnabled;

    /**
     * Kept as a field because toggleView, called again in onResume, needs the view.
     */
    protected View view;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        // App-wide default, used when the layout omits kiosk_archive_enable.
        boolean archiveEnabled = Application.getAppContext().getResources().getBoolean(R.bool.archive_enabled);

        final TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.KioskTabBarItemArguments);
        customer = (String) a.getText(R.styleable.KioskTabBarItemArguments_kiosk_customer);
        folderId = (String) a.getText(R.styleable.KioskTabBarItemArguments_kiosk_folder_id);
        isArchiveEnabled = a.getBoolean(R.styleable.KioskTabBarItemArguments_kiosk_archive_enable, archiveEnabled);
        kioskTabNumber = a.getInteger(R.styleable.KioskTabBarItemArguments_kiosk_number, 0);
        kioskTabTitle = a.getString(R.styleable.KioskTabBarItemArguments_kiosk_title);

        String kioskYearStart = a.getString(R.styleable.KioskTabBarItemArguments_kiosk_year_start);
        String kioskMonthStart = a.getString(R.styleable.KioskTabBarItemArguments_kiosk_month_start);
        String kioskDayStart = a.getString(R.styleable.KioskTabBarItemArguments_kiosk_day_start);

        // A start date is only set when year, month and day are all given. The year is parsed as
        // an int, so a non-numeric value throws NumberFormatException, while month and day are put
        // into the mysql_date format unchanged.
        if ((kioskYearStart != null) && (kioskMonthStart != null) && (kioskDayStart != null)) {
            int year = Integer.parseInt(kioskYearStart);

            mKioskStartDate = Application.getAppContext().getResources().getString(R.string.mysql_date, year, kioskMonthStart, kioskDayStart);

        }
        a.recycle();
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        view = super.onCreateView(layoutInflater, viewGroup, bundle);

        final Activity activity = getActivity();
        toggleView(activity);

        // The listener is attached even to the selected tab, but Android does not deliver clicks
        // to a disabled view, so only other tabs react.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@SuppressWarnings("unused") View v) {
                // start KioskActivity with new customer
                Intent intent;

                intent = getKioskActivityIntent(getActivity(), null, true);
                intent.putExtra("com.velrotor.reader.customer_prefix", customer);
                intent.putExtra("com.velrotor.reader.folder_id", folderId);
                intent.putExtra("com.velrotor.reader.kiosk_tab_number", kioskTabNumber);
                intent.putExtra("com.velrotor.reader.action_bar_title", kioskTabTitle);

                intent.putExtra("com.velrotor.is_archive_enable", isArchiveEnabled);

                // The start date is added only when all three parts were configured in the layout.
                if (mKioskStartDate != null) {
                    intent.putExtra("com.velrotor.reader.kiosk_start_date", mKioskStartDate);
                }

                // CLEAR_TOP with SINGLE_TOP reuses a running KioskActivity on the back stack and
                // passes it the new intent, rather than stacking a new instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                KioskActivity.startKioskActivity(getActivity(), intent, true);
            }
        });

        return view;
    }

    /**
     * Retargets the given intent to KioskActivity, or creates a new one when it is null, and in
     * both cases marks whether this is the starting launch.
     */
    public static Intent getKioskActivityIntent(final Activity activity, final Intent intent, final boolean first) {
        Intent tabKioskIntent;

        if (intent != null) {
            intent.setClass(activity, KioskActivity.class);
            tabKioskIntent = intent;
        } else {
            tabKioskIntent = new Intent(activity, KioskActivity.class);
        }
        tabKioskIntent.putExtra("com.velrotor.reader.starting", first);

        return tabKioskIntent;
    }

    @Override
    public void onResume() {
        super.onResume();

        toggleView(getActivity());
    }

    private boolean isSelected(final KioskActivity activity) {
        // Integer.equals compares values, so tab numbers match by number, not by object identity.
        return kioskTabNumber.equals(activity.getKioskTabNumber());
    }

    /**
     * Only acts inside a KioskActivity; under other hosts the view keeps the default state from
     * the base class.
     */
    private void toggleView(final Activity activity) {
        if (activity instanceof KioskActivity) {
            boolean selected = isSelected((KioskActivity) activity);
            view.setEnabled(!selected);
            view.setSelected(selected);
        }
    }
}
