/*
 * Runs an archive search screen. A submitted query starts a background parser that fetches the
 * first page of results from a URL built from the query, a title list, a date range and an offset.
 * An endless-scroll listener then fetches more pages using the next offset that each response
 * reports. A calendar button opens a tooltip popup with from/to date fields whose pickers are
 * bounded by a per-title minimum date and by today, with days displayed and picked in the
 * Europe/Copenhagen zone. Opening a result checks connectivity and a mobile-network preference
 * before handing off to a download task. Query, dates, minimum date, loaded pages, total count and
 * popup visibility are saved on recreation, and onCreate must set up views, calendars and the
 * scroll listener before it replays that state.
 */
package com.velrotor.reader;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.velrotor.reader.adapters.ArchiveSearchAdapter;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.OkHttpFactory;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.ui.ToolTip;
import com.velrotor.reader.ui.ToolTipRelativeLayout;
import com.velrotor.reader.ui.ToolTipView;
import com.velrotor.reader.ui.parser.ArchiveSearchParser;
import com.velrotor.reader.view.EndlessScrollListenerWithItemCount;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveSearchActivity extends BaseActivity implements ToolTipView.ViewGoneCallback {

    private static final String TAG = ArchiveSearchActivity.class.getSimpleName();

    /**
     * Intent extra keys: a QUERY string is submitted on a fresh start as if it were typed, and a
     * TITLES String array takes precedence over the configured title list in getTitles.
     */
    public static final String QUERY = "extra_query";
    public static final String TITLES = "extra_titles";

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; each value must be read back under
     * the same key it was written with.
     */
    private final String SEARCH_DATE_FROM_KEY = "com.velrotor.areaderarchive_search_date_from";
    private final String SEARCH_DATE_TO_KEY = "com.velrotor.areader.archive_search_date_to";
    private final String SEARCH_MIN_DATE_KEY = "com.velrotor.areader.archive_search_min_date_for_customer";
    private final String SEARCH_RESULTS_KEY = "com.velrotor.areader.archive_search_results";
    private final String ARCHIVE_POPUP_IS_VISIBLE_KEY = "com.velrotor.areader.archive_popup_visible";
    private final String SEARCH_TOTAL_AMOUNT_OF_ITEMS = "com.velrotor.areader.archive_amount_of_items_total";
    private final String SEARCH_QUERY_KEY = "com.velrotor.areader.archive_search_query";
    private final String MIN_DATE_CALENDAR_KEY = "com.velrotor.areader.min_calender_date";

    private SearchView mSearchView;
    private ProgressBar mProgress;
    private ImageButton mCalendarButton;
    private RecyclerView mRecyclerView;
    private ArchiveSearchAdapter mAdapter;
    /**
     * Task for the current first-page search; performSearch replaces it, and the paging callbacks
     * compare against it so that pages requested for an older search are dropped.
     */
    private AsyncTask<Void, Void, ArchiveSearchResultSet> mArchiveSearchParser;

    /**
     * Offset of the last page requested; mNextOffset is the offset the server reported for the
     * next page. While the two are equal, onLoadMore makes no request, and a negative next offset
     * means there are no more pages.
     */
    private int mOffset;
    private int mNextOffset;
    /**
     * True while the empty-state watermark is shown; the layout manager then refuses vertical
     * scrolling.
     */
    private boolean mShowWatermark;

    private ToolTipView mToolTipView;
    private ToolTipRelativeLayout mToolTipLayout;
    private TextView mDateFromTextView;
    private TextView mDateToTextView;
    private ImageButton mDateFromClearButton;
    private ImageButton mDateToClearButton;
    /**
     * Chosen range ends, kept in the Copenhagen zone; the to-calendar's instant caps the
     * from-picker and the from-calendar's instant is the floor of the to-picker.
     */
    private Calendar mDateToCalendar;
    private Calendar mDateFromCalendar;
    /**
     * Current time in milliseconds, refreshed whenever the popup is built and used for the
     * to-picker's upper bound.
     */
    private long mCurrentTimeMillis;
    /**
     * Earliest selectable from date; it holds the time taken in onCreate until setupHint's request
     * or the saved state replaces it.
     */
    private Date mMinDate;
    private String[] mTitlesToSearch;
    private EndlessScrollListenerWithItemCount mEndlessScrollListenerWithItemCount;
    /**
     * Whether the date popup layout is showing; it is saved so that a recreated activity reopens
     * the popup, and onBackPressed checks it.
     */
    private Boolean mIsCalendarViewVisible = false;


    // State that is saved and restored when the activity is recreated
    private String mSearchQuery = "";
    /**
     * Result count from the latest first-page search; the scroll listener receives it so that it
     * can tell when every item is loaded.
     */
    private int mTotalAmountOfSearchItemsFound = 0;
    private ArrayList<SearchResultSet> mListOfResults = new ArrayList<>();
    private String mDateFromString = "";
    private String mDateToString = "";
    /**
     * Earliest archive date for the current titles, in UI date format; an empty value means it has
     * not been fetched yet, so setupHint requests it.
     */
    private String mMinDateForCustomer = "";

    /**
     * Called through ToolTipView.ViewGoneCallback when the popup goes away; it hides the container
     * and clears the flag, so Back leaves the screen again.
     */
    @Override
    public void viewGone() {
        mToolTipLayout.setVisibility(View.GONE);
        mIsCalendarViewVisible = false;
    }

    /**
     * Installs the calendar button handler, which toggles the popup. An existing tooltip is
     * removed and its reference cleared; otherwise a new popup is inflated, anchored to the button
     * with this activity as the gone callback, and its date controls are wired.
     */
    private void createCalenderAnimation() {
        mCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mIsCalendarViewVisible = true;
                mToolTipLayout.setVisibility(View.VISIBLE);

                if (mToolTipView != null) {
                    mToolTipView.remove();
                    mToolTipView = null;

                } else {
                    LayoutInflater layoutInflater = LayoutInflater.from(view.getContext());
                    final View popup = layoutInflater.inflate(R.layout.archive_search_popup_placeholder, null);

                    final ToolTip toolTip = new ToolTip()
                            .withContentView(popup)
                            .withShadow()
                            .withColor(getAppResources().getColor(R.color.white))
                            .withAnimationType(ToolTip.AnimationType.FROM_TOP);

                    // The returned view is kept so that the next button click removes it instead
                    // of building a second popup.
                    mToolTipView = mToolTipLayout.showToolTipForView(toolTip, findViewById(R.id.archive_search_calendar_button), ArchiveSearchActivity.this);
                    // Clicking the tooltip only drops the reference, so the next button click
                    // builds a fresh popup.
                    mToolTipView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
                        @Override
                        public void onToolTipViewClicked(ToolTipView toolTipView) {
                            mToolTipView = null;
                        }
                    });

                    //do all the fiddly bits
                    setupDatePickerDialogOnClicks(popup);
                }
            }
        });
    }

    /**
     * Builds a picker that opens on the current from date and is bounded from mMinDate up to the
     * current to date. The listener writes the choice into mDateFromCalendar at midnight
     * Copenhagen time, and it shows and stores the choice only when it lies within the picker's
     * bounds; otherwise it shows a toast.
     */
    private DatePickerDialog createDateFromPicker(final SimpleDateFormat dateFormatter) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(ArchiveSearchActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                mDateFromCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

                if (view.getMaxDate() >= mDateFromCalendar.getTime().getTime() && view.getMinDate() <= mDateFromCalendar.getTime().getTime()) {
                    mDateFromTextView.setText(dateFormatter.format(mDateFromCalendar.getTime()));
                    mDateFromClearButton.setVisibility(View.VISIBLE);
                    // The stored string keeps the UI format; generateSearchUrl converts it back to
                    // yyyy-MM-dd, and onSaveInstanceState saves it.
                    mDateFromString = mDateFromTextView.getText().toString();

                } else {
                    Toast.makeText(getApplicationContext(), R.string.invalid_date_selected, Toast.LENGTH_LONG).show();
                }

            }
        }, mDateFromCalendar.get(Calendar.YEAR), mDateFromCalendar.get(Calendar.MONTH), mDateFromCalendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.getDatePicker().setMinDate(mMinDate.getTime());
        // The upper bound follows the chosen to date, so the from date cannot come after it; with
        // no to date picked, mDateToCalendar still holds the instant it was created with in
        // onCreate.
        datePickerDialog.getDatePicker().setMaxDate(mDateToCalendar.getTime().getTime());
        return datePickerDialog;
    }

    /**
     * Builds the picker for the range's upper end; its listener follows the same accept-or-toast
     * logic as the from-picker but writes mDateToCalendar, mDateToString and the to-field.
     */
    private DatePickerDialog createDateToPicker(final SimpleDateFormat dateFormatter) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(ArchiveSearchActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mDateToCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

                if (view.getMinDate() <= mDateToCalendar.getTime().getTime() && view.getMaxDate() >= mDateToCalendar.getTime().getTime()) {
                    mDateToTextView.setText(dateFormatter.format(mDateToCalendar.getTime()));
                    mDateToClearButton.setVisibility(View.VISIBLE);
                    mDateToString = mDateToTextView.getText().toString();

                } else {
                    Toast.makeText(getApplicationContext(), R.string.invalid_date_selected, Toast.LENGTH_LONG).show();
                }
            }
        }, mDateToCalendar.get(Calendar.YEAR), mDateToCalendar.get(Calendar.MONTH), mDateToCalendar.get(Calendar.DAY_OF_MONTH));

        // Both bounds are shifted by the device-minus-Copenhagen offset so that the picker, which
        // works in the device zone, shows the Copenhagen day. Example: with the device on UTC and
        // Copenhagen on UTC+1, the offset is -3,600,000. Midnight of day D in Copenhagen is 23:00
        // UTC on D-1, and subtracting the offset moves it to 00:00 UTC on D, which the picker
        // shows as D.
        long timeZoneOffset = getTimeZoneOffsetFromServerTime();
        datePickerDialog.getDatePicker().setMinDate(mDateFromCalendar.getTime().getTime() - timeZoneOffset);
        datePickerDialog.getDatePicker().setMaxDate(mCurrentTimeMillis - timeZoneOffset);
        return datePickerDialog;
    }

    /**
     * Helper method for retrieving the URL to be used for searching
     *
     * @param offset Typically used for endless scrolling.
     * @return the string to the search URL.
     */
    private String generateSearchUrl(int offset) {
        // The query is trimmed and percent-encoded; it and the values below fill the placeholders
        // of the url_search template.
        String query = Uri.encode(mSearchQuery.trim());

        // The timestamps are to be handled as if the server resides in Denmark, thus dates are displayed and selected according to the server, not the device.
        String customer = "";
        String catalog = "";
        String language = StringHelper.getSearchLanguage();
        // A picked to date is converted from the UI format to yyyy-MM-dd; with none picked, the
        // range ends at today's Copenhagen date.
        String dateTo = mDateToString.length() > 0 ? DateHelper.formatDate(mDateToString, getDateFormatForUi(), "yyyy-MM-dd") : getTodaysServerDate();

        String dateFrom;
        // A positive day count in this resource alone decides the lower bound and ignores any
        // picked from date; for example, 30 gives the date 30 days before now. Otherwise the
        // picked from date is used, falling back to the customer's earliest date.
        Integer fromDateMinLimit = appResources.getInteger(R.integer.archive_search_from_date_limit); // Max number of days back
        // if the archive_search_from_date_limit is defined
        if (fromDateMinLimit > 0) {
            dateFrom = DateHelper.subtractDays(new Date(), fromDateMinLimit);
        } else {
            dateFrom = DateHelper.formatDate(mDateFromString.length() > 0 ? mDateFromString : mMinDateForCustomer, getDateFormatForUi(), "yyyy-MM-dd");
        }
        // Titles are joined with commas and then encoded as one value, so the commas are
        // percent-encoded as well.
        String titles = Uri.encode(StringHelper.join(mTitlesToSearch, ","));

        return URLHelper.enrichUrl(Replace.in(appResources.getString(R.string.url_search)))
                .replaceOptional("QUERY", query)
                .replaceOptional("DATE_FROM", dateFrom)
                .replaceOptional("DATE_TO", dateTo)
                .replaceOptional("CUSTOMER", customer)
                .replaceOptional("CATALOG", catalog)
                .replaceOptional("OFFSET", offset)
                .replaceOptional("TITLES", titles)
                .replaceOptional("LANGUAGE", language)
                .format()
                .toString();
    }

    /**
     * Date pattern shared by the popup text, both hints and the conversions in generateSearchUrl
     * and setupHint, so every stored UI date string must follow it.
     */
    private String getDateFormatForUi() {
        return appResources.getString(R.string.archive_datepicker_date_format);
    }

    /**
     * Returns the device offset minus the Copenhagen offset at the current instant, so daylight
     * saving in either zone is counted. For example, a device on UTC-5 in winter gives -18,000,000
     * - 3,600,000 = -21,600,000 ms.
     */
    private long getTimeZoneOffsetFromServerTime() {
        long currentTimeMillis = System.currentTimeMillis();
        TimeZone timeZoneDenmark = TimeZone.getTimeZone("Europe/Copenhagen");
        int denmarkOffset = timeZoneDenmark.getOffset(currentTimeMillis);

        TimeZone timeZoneDevice = TimeZone.getDefault();
        int deviceOffset = timeZoneDevice.getOffset(currentTimeMillis);

        // This is the offset that is a difference between the servers time zone and this devices time zone
        return deviceOffset - denmarkOffset;
    }

    private String[] getTitles() {
        // An explicit TITLES extra wins; next comes the comma-separated archive_search_titles
        // resource, and the first kiosk's titles are used only when that resource is empty.
        if (getIntent().hasExtra(TITLES)) {
            return getIntent().getStringArrayExtra(TITLES);
        } else {
            String titlesToSearch = Application.getVR().getString(R.string.archive_search_titles);
            if (titlesToSearch.length() > 0) {
                return titlesToSearch.split(",");
            } else {
                return UserConfig.getTitlesFromFirstKiosk();
            }
        }
    }

    /**
     * Only the formatter's zone affects the output, since a Date is a plain instant; for example,
     * at 23:30 UTC in summer, when Copenhagen is UTC+2, the result is already the next day.
     */
    private String getTodaysServerDate() {
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getTimeZone("Europe/Copenhagen");
        calendar.setTimeZone(timeZone);
        Date today = calendar.getTime();
        SimpleDateFormat timeZoneAdapted = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        timeZoneAdapted.setTimeZone(timeZone);
        return timeZoneAdapted.format(today);
    }

    private void openOrStartDownload(final ProvisionalKt.ProvisionalItem provisional, final String refId, final int pageToOpen, final SearchResultSet searchResultSet) {
        // Single hand-off to the download task, used by open() and by both accepting buttons of
        // the mobile-network dialog.
        OpenOrStartDownloadArchiveSearchTask.Companion.openOrStartDownloadArchiveSearch(this, provisional, refId, pageToOpen, searchResultSet);
    }

    /**
     * Starts a first-page search. It shows the spinner, resets both offsets to 0 so that
     * onLoadMore stays idle until the response sets mNextOffset, cancels any earlier first-page
     * task and runs a new one on the thread pool.
     */
    private void performSearch() {
        // should show animation
        setSpinnerState(true);
        mOffset = 0;
        mNextOffset = mOffset;

        String url = generateSearchUrl(mOffset);
        L.d(TAG, "Searching url: " + url);

        if (mArchiveSearchParser != null) {
            // cancel(false) lets a running request finish but marks the task cancelled, so its
            // result is not applied to the screen.
            mArchiveSearchParser.cancel(false);
        }

        mArchiveSearchParser = new ArchiveSearchParser(url) {
            @Override
            protected void onPostExecute(ArchiveSearchResultSet archiveSearchResultSet) {
                super.onPostExecute(archiveSearchResultSet);
                if (!isCancelled()) {
                    // A null result set is treated as a failed request and reported as a network
                    // error.
                    if (archiveSearchResultSet != null) {
                        archiveSearchResultSet.setQuery(mSearchQuery);
                        mNextOffset = archiveSearchResultSet.getNextOffset();
                        mTotalAmountOfSearchItemsFound = archiveSearchResultSet.getResultCount();
                        mEndlessScrollListenerWithItemCount.setTotalAmountOfItems(mTotalAmountOfSearchItemsFound);
                        String searchResultText = Application.getVR().getString(R.string.search_results, mTotalAmountOfSearchItemsFound);
                        Snackbar.make(findViewById(R.id.main_content), searchResultText, Snackbar.LENGTH_LONG).show();

                        // A new search discards earlier pages: the saved list and the adapter are
                        // both rebuilt around this single page.
                        mListOfResults = new ArrayList<>();
                        mListOfResults.add(archiveSearchResultSet);

                        mAdapter = new ArchiveSearchAdapter(ArchiveSearchActivity.this);
                        mAdapter.addSearchResultSet(archiveSearchResultSet);
                        mRecyclerView.setAdapter(mAdapter);

                    } else {
                        showNetworkErrorMessage();
                    }
                    // Reached on success and failure alike: it hides the spinner, tracks the
                    // search, hides the keyboard, closes any date popup and removes the watermark.
                    setSpinnerState(false);

                    TrackingUtilities.INSTANCE.trackSearch(null, mSearchQuery, AbstractTracker.Action.Archive, mTotalAmountOfSearchItemsFound);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);

                    if (mToolTipView != null) {
                        mToolTipView.remove();
                        mToolTipView = null;
                    }
                    toggleWatermark(false);
                }
            }
        };
        mArchiveSearchParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Binds the activity's date text views and clear buttons to the freshly inflated popup, so the
     * fields always point to the latest popup. It starts the minimum-date lookup, restores
     * previously picked dates and wires clicks that open pickers or clear a date.
     */
    private void setupDatePickerDialogOnClicks(View popup) {
        mDateFromTextView = (TextView) popup.findViewById(R.id.archive_date_from);
        mDateToTextView = (TextView) popup.findViewById(R.id.archive_date_to);

        mDateFromClearButton = (ImageButton) popup.findViewById(R.id.archive_clear_date_from);
        mDateToClearButton = (ImageButton) popup.findViewById(R.id.archive_clear_date_to);

        ProgressBar progressBar = (ProgressBar) popup.findViewById(R.id.archive_search_popup_spinner);
        final GridLayout datePickerLayout = (GridLayout) popup.findViewById(R.id.archive_search_hidden_layout);

        // Show the spinner until setupHint() has the dates ready
        progressBar.setVisibility(View.VISIBLE);
        setupHint(progressBar, datePickerLayout);

        // ensure that the dates are kept when the popup changes orientation
        if (mDateFromString.length() > 0) {
            // Copying the stored strings back into the fields is what keeps picked dates when the
            // popup is rebuilt after recreation.
            mDateFromTextView.setText(mDateFromString);
            mDateFromClearButton.setVisibility(View.VISIBLE);
        }

        if (mDateToString.length() > 0) {
            mDateToTextView.setText(mDateToString);
            mDateToClearButton.setVisibility(View.VISIBLE);
        }

        // The timestamps are to be handled as if the server resides in Denmark, thus dates are displayed and selected according to the server, not the device.
        Calendar cal = Calendar.getInstance();
        final TimeZone timeZone = TimeZone.getTimeZone("Europe/Copenhagen");
        cal.setTimeZone(timeZone);
        Date currentDeviceDate = cal.getTime();
        // Refreshed here so that the to-picker's upper bound is the moment the popup was opened.
        mCurrentTimeMillis = currentDeviceDate.getTime();

        // The formatter uses the Copenhagen zone, so a midnight Copenhagen instant set by a picker
        // is shown as that same day.
        final SimpleDateFormat dateFormatter = new SimpleDateFormat(getDateFormatForUi(), Locale.getDefault());
        dateFormatter.setTimeZone(timeZone);

        // Each click builds a new picker from the current calendars, so its bounds reflect the
        // latest choice at the other end of the range.
        mDateFromTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDateFromPicker(dateFormatter).show();
            }
        });

        mDateToTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDateToPicker(dateFormatter).show();
            }
        });


        // Clearing empties both the text and the stored string; generateSearchUrl and
        // onSaveInstanceState then treat the date as not picked.
        mDateFromClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDateFromTextView.setText("");
                mDateFromString = "";
                mDateFromClearButton.setVisibility(View.INVISIBLE);
            }
        });

        mDateToClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDateToTextView.setText("");
                mDateToString = "";
                mDateToClearButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Shows the date fields once the customer's earliest date is known. The date is fetched over
     * the network only when it is not yet cached in mMinDateForCustomer; otherwise the cached
     * value is used directly.
     */
    private void setupHint(final ProgressBar progressBar, final GridLayout datePickerLayout) {

        if (TextUtils.isEmpty(mMinDateForCustomer)) {

            // The first value of the returned pair is the earliest date, as raw yyyy-MM-dd; it
            // becomes the from-field hint in UI format and, parsed, the from-picker's floor.
            new GetDatesFromTitles(mTitlesToSearch) {
                @Override
                protected void onPostExecute(Pair<String, String> minAndMaxDate) {
                    super.onPostExecute(minAndMaxDate);
                    mMinDateForCustomer = DateHelper.formatDate(minAndMaxDate.first, "yyyy-MM-dd", getDateFormatForUi());
                    mDateFromTextView.setHint(mMinDateForCustomer);
                    progressBar.setVisibility(View.GONE);
                    datePickerLayout.setVisibility(View.VISIBLE);

                    // The raw value is parsed in the Copenhagen zone, so mMinDate is midnight
                    // there; on a parse error, mMinDate and mDateFromCalendar keep their previous
                    // values.
                    SimpleDateFormat formatForApi = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    TimeZone timeZoneDenmark = TimeZone.getTimeZone("Europe/Copenhagen");
                    formatForApi.setTimeZone(timeZoneDenmark);

                    try {
                        mMinDate = formatForApi.parse(minAndMaxDate.first);
                        mDateFromCalendar.setTime(mMinDate);

                    } catch (ParseException e) {
                        L.e(TAG, e.getMessage(), e);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            progressBar.setVisibility(View.GONE);
            mDateFromTextView.setHint(mMinDateForCustomer);
            datePickerLayout.setVisibility(View.VISIBLE);
        }
        // The to-field hint is always today's Copenhagen date, whichever branch ran above.
        String todaysDate = DateHelper.formatDate(getTodaysServerDate(), "yyyy-MM-dd", getDateFormatForUi());
        mDateToTextView.setHint(todaysDate);

    }

    /**
     * Installs a linear layout manager that blocks scrolling while the watermark shows, plus an
     * endless-scroll listener that requests the next page and appends it to the adapter.
     */
    private void setupScrollListener() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext()) {
            @Override
            public boolean canScrollVertically() {
                if (mShowWatermark) {
                    return false;
                } else {
                    return super.canScrollVertically();
                }
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mEndlessScrollListenerWithItemCount = new EndlessScrollListenerWithItemCount(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                // Equal offsets mean either that no next offset has arrived yet or that a page
                // request is in flight, since mOffset is set to mNextOffset just below; either
                // way, no duplicate request is made.
                if (mNextOffset == mOffset) {
                    return;
                }

                // A negative next offset from the server marks the end, which the adapter shows as
                // end of list.
                if (mNextOffset < 0) {
                    mAdapter.setEndOfListReached(true);
                    return;
                }

                mAdapter.setEndOfListReached(false);
                mOffset = mNextOffset;

                String url = generateSearchUrl(mOffset);
                // Captures the first-page task in effect now; if performSearch replaces it before
                // this page returns, the page belongs to an old query.
                final AsyncTask<Void, Void, ArchiveSearchResultSet> searchTask = mArchiveSearchParser;

                new ArchiveSearchParser(url) {
                    @Override
                    protected void onPostExecute(ArchiveSearchResultSet archiveSearchResultSet) {
                        // A newer search has replaced mArchiveSearchParser, so this page is
                        // dropped without touching the list.
                        if (searchTask != mArchiveSearchParser) {
                            return;
                        }
                        if (archiveSearchResultSet != null) {
                            int nextOffset = archiveSearchResultSet.getNextOffset();

                            // A non-empty page is appended, and its next offset, even a negative
                            // one, becomes mNextOffset.
                            if (archiveSearchResultSet.getSearchResults().size() > 0) {
                                mNextOffset = nextOffset;
                                mListOfResults.add(archiveSearchResultSet);
                                mAdapter.addSearchResultSet(archiveSearchResultSet);
                                mAdapter.notifyDataSetChanged();
                            } else if (nextOffset > 0 && nextOffset != mNextOffset) {
                                mNextOffset = nextOffset;
                                onLoadMore();
                            }

                        } else {
                            showNetworkErrorMessage();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void allItemIsInTheList() {
                mAdapter.setEndOfListReached(true);
            }
        };
        mRecyclerView.setOnScrollListener(mEndlessScrollListenerWithItemCount);
    }

    /**
     * Wires the search box to this activity's searchable configuration; submitting a query is the
     * path to performSearch.
     */
    private void setupSearchView() {
        mSearchView = (SearchView) findViewById(R.id.archive_search_view);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries shorter than three characters only show an error dialog; returning true
                // in both branches marks the submit as handled here.
                if (query.length() < 3) {
                    showErrorDialog(appResources.getString(R.string.empty_search_watermark_text));

                } else {
                    mSearchQuery = query;
                    performSearch();
                    mSearchView.clearFocus();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        mSearchView.requestFocus();
    }

    /**
     * Asks before downloading on a mobile network: OK opens once, Always stores permission and
     * opens, and Cancel only hides the spinner.
     */
    private void showAskBeforeDownloadDialog(final ProvisionalKt.ProvisionalItem provisional, final String refId, final int pageToOpen, final SearchResultSet searchResultSet) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(R.drawable.ic_error_24dp)
                .setTitle(R.string.allow_download_question)
                .setMessage(R.string.warning_download_on_mobile_network)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openOrStartDownload(provisional, refId, pageToOpen, searchResultSet);
                    }
                })
                .setNeutralButton(R.string.always, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing this preference makes later calls to open() go straight to the
                        // download without the dialog.
                        ReaderPreferenceUtilities.applyPreferenceValue("download_on_mobile_network", true);
                        openOrStartDownload(provisional, refId, pageToOpen, searchResultSet);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setSpinnerState(false);
                    }
                })
                .show();
    }

    /**
     * Background task that fetches the earliest and latest archive dates for a set of titles and
     * returns them as a pair, with empty strings when the request fails.
     */
    public static class GetDatesFromTitles extends AsyncTask<Void, Void, Pair<String, String>> {
        private static final String AGGREGATES = "aggregates";
        private String[] mTitles;

        public GetDatesFromTitles(String[] mTitles) {
            this.mTitles = mTitles;
        }

        @Override
        protected Pair<String, String> doInBackground(Void... params) {
            // Locking on the class lets only one interval request run at a time across all
            // instances of this task.
            synchronized (GetDatesFromTitles.class) {
                String join = StringHelper.join(mTitles, ",");
                Pair<String, String> datesFromTitles = getDates(join);
                String min_date_for_customer = datesFromTitles.first;
                String max_date_for_customer = datesFromTitles.second;

                return new Pair<>(min_date_for_customer, max_date_for_customer);
            }
        }

        /**
         * Builds the url_date_interval URL with the encoded title list, fetches it synchronously
         * and reads min_date and max_date from the aggregates object.
         */
        private Pair<String, String> getDates(String by_titles) {
            String minDate = "";
            String maxDate = "";
            String responseText = "";
            String urlSearchHint = Application.getVR().getString(R.string.url_date_interval);
            String url = URLHelper.enrichUrl(Replace.in(urlSearchHint))
                    .replace("TITLES", Uri.encode(by_titles))
                    .format()
                    .toString();
            L.d(TAG, "Get dates: " + url);

            OkHttpClient okHttpClient = OkHttpFactory.INSTANCE.getClient();

            // Request with a one hour cache control
            Request.Builder requestBuilder = new Request.Builder();
            CacheControl.Builder cacheControlBuilder = new CacheControl.Builder();
            // Allowing a one-hour max age and one hour of staleness lets OkHttp answer from its
            // cache, if the client has one, instead of repeating the request.
            cacheControlBuilder.maxAge(1, TimeUnit.HOURS);
            cacheControlBuilder.maxStale(1, TimeUnit.HOURS);
            requestBuilder.cacheControl(cacheControlBuilder.build());
            requestBuilder.url(url);
            Request request = requestBuilder.build();
            Response response = null;

            try {
                response = okHttpClient.newCall(request).execute();
                // A non-2xx response is turned into an IOException so that it is handled like a
                // network failure; network failures and malformed JSON both leave min and max as
                // empty strings.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                responseText = response.body().string();

                JSONObject jsonObject = new JSONObject(responseText);
                JSONObject jsonAggregates = jsonObject.getJSONObject(AGGREGATES);

                // optString yields an empty string for a missing key instead of throwing.
                minDate = jsonAggregates.optString("min_date");
                maxDate = jsonAggregates.optString("max_date");

                L.d(TAG, "Min date is " + minDate);
                L.d(TAG, "Max date is " + maxDate);

            } catch (IOException e) {
                L.e(TAG, "IOException: " + e.getMessage(), e);
            } catch (JSONException e) {
                L.e(TAG, "JSONException: " + e.getMessage() + "\n" + responseText, e);
            } finally {
                // Runs on every path, so the response is closed even after an exception.
                Utils.closeResponse(response);
            }

            return new Pair<>(minDate, maxDate);
        }
    }

    /**
     * Writes only non-empty values; onCreate reads strings with an empty default, so a missing key
     * restores the initial state. Every loaded page is saved as a Serializable list, not just the
     * first one.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!TextUtils.isEmpty(mDateFromString)) {
            outState.putString(SEARCH_DATE_FROM_KEY, mDateFromString);
        }

        if (!TextUtils.isEmpty(mDateToString)) {
            outState.putString(SEARCH_DATE_TO_KEY, mDateToString);
        }

        if (!TextUtils.isEmpty(mMinDateForCustomer)) {
            outState.putString(SEARCH_MIN_DATE_KEY, mMinDateForCustomer);
        }

        if (!mListOfResults.isEmpty()) {
            outState.putSerializable(SEARCH_RESULTS_KEY, mListOfResults);
        }

        if (!TextUtils.isEmpty(mSearchQuery)) {
            outState.putString(SEARCH_QUERY_KEY, mSearchQuery);
        }

        if (mTotalAmountOfSearchItemsFound > 0) {
            outState.putInt(SEARCH_TOTAL_AMOUNT_OF_ITEMS, mTotalAmountOfSearchItemsFound);
        }

        if (mMinDate != null) {
            outState.putSerializable(MIN_DATE_CALENDAR_KEY, mMinDate);
        }

        // Always written so that onCreate can reopen a popup that was showing.
        outState.putBoolean(ARCHIVE_POPUP_IS_VISIBLE_KEY, mIsCalendarViewVisible);
    }

    /**
     * Opens the provisional, asking first when it would be downloaded on a mobile network.
     *
     * @param provisional
     * @param refId
     * @param pageToOpen
     * @param searchResultSet
     */
    public void open(final ProvisionalKt.ProvisionalItem provisional, final String refId,
                     final int pageToOpen, final SearchResultSet searchResultSet) {
        L.d(TAG, "Opening provisional " + provisional.getCatalog());
        // Network availability is checked first; without a network, a toast is shown and the
        // spinner is hidden.
        boolean loggedInSuccessfully = NetworksUtility.isNetworkAvailable();
        if (loggedInSuccessfully) {
            boolean downloadOnMobileNetwork = ReaderPreferenceUtilities.getPreferenceBoolean("download_on_mobile_network", false);
            boolean currentlyOnMobileNetwork = NetworksUtility.getConnectionType() == ConnectivityManager.TYPE_MOBILE;

            // On a mobile connection without download permission, the user is asked unless the
            // see_mobile_network_dialog preference has turned the dialog off, in which case the
            // download is refused with a toast.
            if (currentlyOnMobileNetwork && !downloadOnMobileNetwork) {
                boolean showDialogOnMobileNetwork = ReaderPreferenceUtilities.getPreferenceBoolean("see_mobile_network_dialog", true);
                if (showDialogOnMobileNetwork) {
                    showAskBeforeDownloadDialog(provisional, refId, pageToOpen, searchResultSet);
                } else {
                    Toast.makeText(this, R.string.download_not_start_on_mobile_network, Toast.LENGTH_SHORT).show();
                    setSpinnerState(false);
                }
            } else {
                openOrStartDownload(provisional, refId, pageToOpen, searchResultSet);
            }
        } else {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            setSpinnerState(false);
        }
    }

    @Override
    public void setSpinnerState(boolean state) {
        mProgress.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the login or purchase flow, a successful result carries the provisional, ref id,
        // page and result set back, and open() resumes the interrupted opening; any other result
        // only hides the spinner.
        if (requestCode == LOGIN_BUY_REQUEST_CODE) {
            setSpinnerState(true);
            if (resultCode == RESULT_OK) {
                updateNavDrawerOnUpdatedCredentials();
                //noinspection RedundantCast
                ProvisionalKt.ProvisionalItem provisional = (ProvisionalKt.ProvisionalItem) data.getSerializableExtra("loginbuy.provisional_key");
                String refId = data.getStringExtra("refid");
                // The page defaults to 1 when the extra is absent.
                int pageToOpen = data.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 1);
                SearchResultSet searchResultSet = (SearchResultSet) data.getSerializableExtra("com.velrotor.reader.search_result_set");
                open(provisional, refId, pageToOpen, searchResultSet);
            } else {
                setSpinnerState(false);
            }
        }

        // The base class still receives every result, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getToolBarAutoHideItemThreshold() {
        return 1;
    }

    @Override
    protected String getSelfNavDrawerItem() {
        return "nav_drawer_item_archive_search";
    }

    @Override
    public void onBackPressed() {
        // While the date popup is showing, Back closes it and returns focus to the search box
        // instead of leaving the screen.
        if (mIsCalendarViewVisible) {
            mToolTipLayout.setVisibility(View.GONE);
            mIsCalendarViewVisible = false;
            mSearchView.requestFocus();

        } else {
            super.onBackPressed();
            // Passing 0 for both animations makes leaving the screen happen without a transition.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_search);
        // Views are looked up first because the setup helpers below all use these fields.
        mRecyclerView = (RecyclerView) findViewById(R.id.archive_recycler_view);
        mProgress = (ProgressBar) findViewById(R.id.archive_search_spinner);
        mToolTipLayout = (ToolTipRelativeLayout) findViewById(R.id.archive_search_tooltip_layout);

        mCalendarButton = (ImageButton) findViewById(R.id.archive_search_calendar_button);
        mCalendarButton.setNextFocusDownId(R.id.archive_date_from);

        getActionBarToolbar();
        mAnimateStatusBarColorWhenHidingToolBar = false;
        registerHideableHeaderView(findViewById(R.id.headerbar));
        enableToolBarAutoHide(mRecyclerView);

        // The watermark starts visible, which also blocks scrolling until results arrive.
        toggleWatermark(true);
        setupSearchView();
        createCalenderAnimation();
        setupScrollListener();

        // Titles must be known before a restored popup is reopened below, since setupHint sends
        // them in the date request.
        mTitlesToSearch = getTitles();
        // The query is only present when it is given in the launching intent
        mSearchQuery = getIntent().hasExtra(QUERY) ? getIntent().getStringExtra(QUERY) : "";

        // ALL DATES HERE ARE IN REGARDS TO THE SERVER (Denmark)
        // Setup and set the default TimeZone and Date
        mDateFromCalendar = Calendar.getInstance();
        // Setting the zone makes get() and set() on these calendars work in Copenhagen days; the
        // stored instant is unchanged.
        mDateFromCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        mDateToCalendar = Calendar.getInstance();
        mDateToCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

        // Current time and default minimum date, in the servers time zone
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        Date today = calendar.getTime();
        mCurrentTimeMillis = today.getTime();

        // Default floor for the from-picker until the date interval is fetched or restored.
        mMinDate = calendar.getTime();

        // Tapping the popup's container removes the tooltip and clears the reference.
        mToolTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mToolTipView != null) {
                    mToolTipView.remove();
                    mToolTipView = null;
                }
            }
        });

        if (savedInstanceState != null) {
            // Date strings are restored before the popup is reopened, because
            // setupDatePickerDialogOnClicks copies them into the fields.
            mDateFromString = savedInstanceState.getString(SEARCH_DATE_FROM_KEY, "");
            mDateToString = savedInstanceState.getString(SEARCH_DATE_TO_KEY, "");
            mMinDateForCustomer = savedInstanceState.getString(SEARCH_MIN_DATE_KEY, "");
            mSearchQuery = savedInstanceState.getString(SEARCH_QUERY_KEY, "");

            if(savedInstanceState.getBoolean(ARCHIVE_POPUP_IS_VISIBLE_KEY)) {
                // Reuses the button handler, so the popup is rebuilt exactly as if the user had
                // tapped it.
                mCalendarButton.performClick();
            }

            if(savedInstanceState.containsKey(MIN_DATE_CALENDAR_KEY)) {
                mMinDate = (Date) savedInstanceState.getSerializable(MIN_DATE_CALENDAR_KEY);
                mDateFromCalendar.setTime(mMinDate);
            }

            // The saved pages are added to a new adapter on a background thread, and the adapter
            // is attached in onPostExecute. The scroll listener receives the saved total, which
            // reads as 0 when none was saved.
            if (savedInstanceState.containsKey(SEARCH_RESULTS_KEY)) {
                setSpinnerState(true);

                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        //noinspection unchecked
                        mListOfResults = (ArrayList<SearchResultSet>) savedInstanceState.getSerializable(SEARCH_RESULTS_KEY);

                        mAdapter = new ArchiveSearchAdapter(ArchiveSearchActivity.this);

                        for (SearchResultSet searchResultSet : mListOfResults) {
                            mAdapter.addSearchResultSet(searchResultSet);
                        }

                        mEndlessScrollListenerWithItemCount.setTotalAmountOfItems(savedInstanceState.getInt(SEARCH_TOTAL_AMOUNT_OF_ITEMS));

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        mRecyclerView.setAdapter(mAdapter);
                        toggleWatermark(false);
                        setSpinnerState(false);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } else {
            if (!TextUtils.isEmpty(mSearchQuery)) {
                // Submitting here goes through onQueryTextSubmit, so a launch query is subject to
                // the same three-character check as typed input.
                mSearchView.setQuery(mSearchQuery, true);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels only the first-page task, so its result is not applied after the screen is gone.
        if (mArchiveSearchParser != null) {
            mArchiveSearchParser.cancel(false);
        }
        super.onDestroy();
    }

    /**
     * handles the search action
     *
     * @param intent - holds the search query
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Search intents bypass the three-character check: the query is shown without submitting
        // it, and the search starts directly.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            mSearchView.setQuery(query, false);
            mSearchQuery = query;
            performSearch();
        }
    }

    @Override
    public void injectDaggerComponent() {
        // Has the application's generic component inject this activity's dependencies.
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    /**
     * Shows or hides the empty-state layout and records the flag that the layout manager reads to
     * allow or block scrolling.
     */
    public void toggleWatermark(boolean show) {
        final View watermark = findViewById(R.id.search_empty_state_layout);
        watermark.setVisibility(show ? View.VISIBLE : View.GONE);
        mShowWatermark = show;
    }
}
