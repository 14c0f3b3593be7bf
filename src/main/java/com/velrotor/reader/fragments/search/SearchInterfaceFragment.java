/*
 * Runs the archive search screen: it takes a query and an optional date range, then either hands
 * the lowercased query to the hosting SearchActivity for local filtering or fills a URL template
 * and fetches results on a background thread. On the network path, search starts a Search
 * runnable, which calls parseSearchResult and then posts notifyObservers and updateResultText back
 * through the activity's handler, and the spinner is switched off there. The query, both date
 * fields and the advanced-filter toggle are kept in ReaderPreferenceUtilities across sessions,
 * while the result counters, result set and catalog go into the instance Bundle. The activity
 * field is set in onActivityCreated and search reads it, so searches can only run from onStart
 * onward.
 */
package com.velrotor.reader.fragments.search;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.SearchActivity;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.fragments.helper.RequestArchiveSearchResults;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.parsers.ArchiveSearchParser;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchInterfaceFragment extends Fragment implements RequestArchiveSearchResults{

    private static final String TAG = SearchInterfaceFragment.class.toString();
    /**
     * notifyObservers(String) compares with a strict greater-than, so a local search needs at
     * least four characters: "news" passes, "new" is ignored.
     */
    private static final int MIN_QUERY_LENGTH_SEARCH = 3;

    private EditText query;
    private String dateSplitter;
    /**
     * When non-null, the search is limited to this catalog: the date parameters are blanked and
     * the advanced options are hidden.
     */
    private CatalogID catalogID;
    /**
     * Filled in onActivityCreated; if it is still empty when a search runs, search replaces it
     * with the primary customer prefix.
     */
    private String customer;
    /**
     * Holds only the most recent network search; onPause interrupts it so its results are never
     * posted.
     */
    private Thread searchThread;
    private ImageView advancedSearchFilterToggleImage;
    private LinearLayout advancedSearchFilterToggleLayout;
    private SearchActivity activity;
    private View advancedOptions;
    private TextView dateTo;
    private TextView dateFrom;
    /**
     * Lower bound for the date picker and the default DATE_FROM value; a background thread may
     * replace it after onActivityCreated.
     */
    private Calendar searchEarliest;
    private String queryText;
    /**
     * result is the server's total hit count, counter counts pages loaded since the last reset to
     * 0, and row is the last row shown; together they make the "rows of results" label.
     */
    private int result;
    private int counter;
    private SearchResultSet resultSet;
    private TextView rowResults;
    private boolean showSearchResult = false;
    private int row;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Setup the views and listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View p = inflater.inflate(R.layout.search_interface, container, false);
        query = (EditText) p.findViewById(R.id.search_query);
        query.setOnEditorActionListener(new SendEditorListener(this));
        query.setOnKeyListener(new QueryKeyListener(this));
        rowResults = (TextView) p.findViewById(R.id.rows_and_results);
        advancedSearchFilterToggleLayout = (LinearLayout) p.findViewById(R.id.advancedSearchFilterToggleLayout);
        advancedSearchFilterToggleImage = (ImageView) p.findViewById(R.id.advancedSearchFilterToggleImage);
        dateTo = (TextView) p.findViewById(R.id.date_to);
        dateFrom = (TextView) p.findViewById(R.id.date_from);
        advancedOptions = p.findViewById(R.id.advanced_options);
        dateSplitter = getString(R.string.date_splitter);

        // Restore the result counters from the saved state
        if (savedInstanceState != null) {
            // These keys are never written in onSaveInstanceState here, so on recreation each read
            // falls back to the Bundle default unless something else stores them.
            showSearchResult = savedInstanceState.getBoolean("show_search_result");
            row = savedInstanceState.getInt("row_found");
            result = savedInstanceState.getInt("result_found");
            counter = savedInstanceState.getInt("result_count");
            if (showSearchResult){
                rowResults.setVisibility(View.VISIBLE);
                // Clamps the label so it never shows more rows than results, e.g. row 80 with
                // result 57 becomes "57 of 57".
                if (row > result) {
                    row = result;
                }
                String rowsAndResults = getString(R.string.rows_of_results, row, result);
                rowResults.setText(rowsAndResults);
            }
        }
        return p;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Load data from previous
        String savedQuery = ReaderPreferenceUtilities.getPreferencesString("com.velrotor.reader.archive_search_query");
        // queryText mirrors the field so onSaveInstanceState can hand it to the activity even if
        // the user never pressed search.
        query.setText(savedQuery);
        queryText = savedQuery;

        // After recreation the keyboard is kept closed instead of reopening over restored content.
        if (savedInstanceState != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // handleArguments must come first because setupAdvancedOptionsLayout reads catalogID to
        // decide whether the filter toggle is shown at all.
        handleArguments(savedInstanceState);
        setupSearchFilterToggle();
        setupAdvancedOptionsLayout();

        setupClearDateButtons(view);
        setupDatePickerFields();
        // Hints are set last and only show while a field has no text, so saved dates from
        // setupDatePickerFields hide them.
        setupHintToTextViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a SearchActivity; any other activity makes this cast throw
        // ClassCastException.
        activity = (SearchActivity) getActivity();
        // A result set restored from the Bundle or arguments is pushed to the activity straight
        // away, before any new search.
        if (resultSet != null) {
            activity.update(resultSet);
        }
        setEarliestSearchDate();
        // While this flag is true, onStart keeps the text already in the field instead of taking
        // the activity's query.
        showSpinner = ActivityUtility.get(null, savedInstanceState, "com.velrotor.reader.showing_progress", false);
        // A catalog's own customer wins; otherwise the prefix comes from the intent or saved
        // state, with an empty string as the default.
        if (catalogID != null && catalogID.getCustomer() != null) {
            this.customer = catalogID.getCustomer();
        } else {
            this.customer = ActivityUtility.get(activity.getIntent(), savedInstanceState, "com.velrotor.reader.customer_prefix", "");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        String searchQuery = activity.getQuery();
        // The activity's query overrides the restored preference text, which keeps a query passed
        // in by the activity.
        if (!showSpinner && searchQuery != null) {
            query.setText(searchQuery);
            queryText = searchQuery;
        }
        // Every start reloads from the first page, so counter is reset before search(0) so that
        // the row offset in updateResultText starts at zero.
        counter = 0;
        search(0);
        if (searchQuery != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        setSpinnerState(false);
    }

    /**
     * 'onPause()' saves the selection in 'query', 'dateTo' and 'dateFrom' in SharedPreferences.
     * By doing this the selections can be used in other sessions. If there are any action on the
     * searchThread, they are interrupted.
     */
    @Override
    public void onPause() {
        super.onPause();
        String queryString = query.getText().toString();
        ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.archive_search_query", queryString);
        // Dates are stored as displayed text, in the same format setupDatePickerFields writes back
        // into the fields.
        String dateToString = (String) dateTo.getText();
        ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.archive_date_to", dateToString);
        String dateFromString = (String) dateFrom.getText();
        ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.archive_date_from", dateFromString);
        if (searchThread != null && searchThread.isAlive()){
            searchThread.interrupt();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("com.velrotor.reader.search_result_set", resultSet);
        outState.putSerializable("com.velrotor.reader.catalog", catalogID);
        // Handing queryText to the activity lets onStart restore it through activity.getQuery()
        // after recreation.
        activity.setQuery(queryText);
    }

    @Override
    public void requestArchiveSearchResults(int offset) {
        search(offset);
    }

    /**
     * Saved state takes priority over the fragment arguments; the activity intent is also
     * consulted through ActivityUtility.get.
     */
    private void handleArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            handleBundle(savedInstanceState);
        } else {
            handleBundle(getArguments());
        }
    }

    private void handleBundle(final Bundle bundle) {
        final Intent intent = getActivity().getIntent();
        catalogID = (CatalogID) ActivityUtility.get(intent, bundle, "com.velrotor.reader.catalog");
        resultSet = (SearchResultSet) ActivityUtility.get(intent, bundle, "com.velrotor.reader.search_result_set");
    }

    /**
     * Changes the state of the spinner (on/off).
     *
     * @param state true to show the spinner, false to hide it.
     */
    private void setSpinnerState(boolean state) {
        activity.setSpinnerState(state);
    }

    /**
     * Read only in onStart, to decide whether the activity's query may overwrite the field.
     */
    private boolean showSpinner = false;

    /**
     * Set Hint in textviews if there are no date text.
     */
    private void setupHintToTextViews() {
        // The 'current' date
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DATE);
        setDate(dateTo, R.string.date_hint_to, year, month, date, true);
        // The archive date
        year = getResources().getInteger(R.integer.date_picker_start_year);
        month = getResources().getInteger(R.integer.date_picker_start_month);
        date = getResources().getInteger(R.integer.date_picker_start_date);
        setDate(dateFrom, R.string.date_hint_from, year, month, date, true);
    }

    /**
     * Formats year and zero-padded month and day through the given string resource, then writes it
     * either as the hint or as the real text.
     */
    private void setDate(TextView dateField, int dateStringId, int year, int month, int day, boolean isHint) {
        String date = getString(dateStringId, year, StringHelper.addLeadingZero(month), StringHelper.addLeadingZero(day));
        if (isHint) {
            dateField.setHint(date);
        } else {
            dateField.setText(date);
        }
    }

    /**
     * Retrieve data from 'SharedPreferences' for 'dateTo' and or 'dateFrom'
     * and then set the listeners.
     */
    private void setupDatePickerFields() {
        // dateTo opens the picker on focus as well as on click; dateFrom reacts only to clicks.
        String dateToText = ReaderPreferenceUtilities.getPreferencesString("com.velrotor.reader.archive_date_to");
        dateTo.setText(dateToText);
        dateTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    openDatePicker(dateTo);
                }
            }
        });
        dateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker(dateTo);
            }
        });

        String dateFromText = ReaderPreferenceUtilities.getPreferencesString("com.velrotor.reader.archive_date_from");
        dateFrom.setText(dateFromText);
        dateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker(dateFrom);
            }
        });
    }

    /**
     * Setup listener for 'advancedSearchFilterToggleLayout'/onSearchFilterToggleClick.
     */
    private void setupSearchFilterToggle() {
        advancedSearchFilterToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchFilterToggleClick();
            }
        });
    }


    /**
     * Opens a {@link DatePickerDialog} displaying the date supplied
     * in 'textView' as the starting date.
     *
     * @param textView The field that receives the picked date.
     */
    private void openDatePicker(final TextView textView) {
        // The picker reports a zero-based month, so month + 1 is stored; picking a date runs a
        // fresh search at offset 0 without resetting counter.
        OnDateSetListener listener = new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                setDate(textView, R.string.mysql_date, year, month + 1, day, false);
                search(0);
            }
        };

        // Put Today's date as default values.
        Calendar tempCalc = Calendar.getInstance();
        int year = tempCalc.get(Calendar.YEAR);
        int month = tempCalc.get(Calendar.MONTH);
        int day = tempCalc.get(Calendar.DAY_OF_MONTH);

        // The field text seeds the dialog; an empty field keeps today's date.
        String date = textView.getText().toString();

        // Parse date supplied in the TextView
        if (date.length() > 0) {
            try {
                // String.split treats dateSplitter as a regular expression. If parsing fails
                // partway, the values already parsed stay: with "2015-x-03" the year becomes 2015
                // while month and day stay today's.
                String[] seq = date.split(dateSplitter);
                year = Integer.parseInt(seq[0]);
                month = Integer.parseInt(seq[1])-1;
                day = Integer.parseInt(seq[2]);
            } catch (Exception e){
                L.d(TAG, getString(R.string.log_debug_error_parsing_date, date));
            }
        }

        // Create the new DatePicker view
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, year, month, day);
        // DatePickerDialog is itself a DialogInterface.OnClickListener, so the dialog is passed as
        // the positive button's listener with a custom label.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.date_picker_ok_button), dialog);
        // The dialog limits picks to the range from searchEarliest to now; searchEarliest is set
        // in onActivityCreated, so it is non-null once the view is interactive.
        dialog.getDatePicker().setMinDate(searchEarliest.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        // Open the dialog
        dialog.show();
    }

    private void setEarliestSearchDate() {
        // Starts at today so searchEarliest is never null; with extended search enabled it stays
        // today until the background lookup finishes.
        searchEarliest = Calendar.getInstance();

        if (getResources().getBoolean(R.bool.extended_search_enabled)) {
            new Thread(new GetExtendedSearchEarliestDate(this)).start();
        } else {
            searchEarliest = DateHelper.createFirstArchiveCalendar(getResources());
        }
    }

    /**
     * Finds the earliest published date among the provisionals and stores it in searchEarliest,
     * off the main thread because getProvisionals can do I/O.
     */
    private static class GetExtendedSearchEarliestDate implements Runnable {

        /**
         * The soft reference keeps this runnable from holding the fragment strongly; a cleared
         * reference makes run return at once.
         */
        private final SoftReference<SearchInterfaceFragment> fragmentSoftReference;

        public GetExtendedSearchEarliestDate(SearchInterfaceFragment fragment) {
            fragmentSoftReference = new SoftReference<SearchInterfaceFragment>(fragment);
        }

        @Override
        public void run() {
            SearchInterfaceFragment fragment = fragmentSoftReference.get();

            if (fragment == null) {
                return;
            }

            List<Provisional> provisionals;
            try {
                provisionals = Provisional.getProvisionals(fragment.activity);
                String date = null;
                // Picks the published string that sorts first by String.compareTo; an empty list
                // leaves date null.
                for (Provisional provisional : provisionals) {
                    if (date == null) {
                        date = provisional.getPublished();
                    } else if (date.compareTo(provisional.getPublished()) > 0) {
                        date = provisional.getPublished();
                    }
                }

                // The MySQL date format is tried first, then the YYYYMMDD form; searchEarliest
                // changes only if one of them gives a date.
                Date earliest = date == null ? null : DateHelper.convertMySQLDate2Date(date);
                if (earliest == null) {
                    earliest = DateHelper.convertYYYYMMDD2Date(date);
                }
                if (earliest != null) {
                    Calendar earliestCalendar = Calendar.getInstance();
                    earliestCalendar.setTime(earliest);
                    fragment.searchEarliest = earliestCalendar;
                }
            } catch (IOException e) {
                // On an I/O error searchEarliest keeps its value from setEarliestSearchDate.
                L.w(TAG, fragment.getString(R.string.log_io_exception_caught_while_loading_data));
            }
        }
    }

    /**
     * Makes search call.
     *
     * @param offset Offset of the first requested result.
     */
    private void search(int offset) {
        //hides keyboard
        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(query.getWindowToken(), 0);
        String queryString = query.getText().toString().toLowerCase();
        // Local filtering is used only when the activity searches locally and spread search is
        // off; no spinner or thread is involved.
        if (activity.searchLocal() && !activity.isSpreadSearch()){
            notifyObservers(queryString);
        } else {
            setSpinnerState(true);
            queryString = Uri.encode(queryString);
            String searchLocation = "";
            String empty = activity.getString(R.string.empty);
            // By default the range is from searchEarliest to today, e.g. searchEarliest 5 Jan 2010
            // gives the range from 2010-01-05 to today's date, both through formatSearchDate.
            String dateToString = formatSearchDate(Calendar.getInstance());
            String dateFromString = empty;

            if (searchEarliest != null) {
                dateFromString = formatSearchDate(searchEarliest);
            }

            String catalog = empty;

            // A catalog search ignores both the default range and the advanced fields by blanking
            // both dates.
            if (catalogID != null) {
                catalog = String.valueOf(catalogID.getCatalog());
                dateToString = "";
                dateFromString = "";
            } else if (showAdvancedOptions){
                Pair<String, String> dates = createDateStrings(empty);
                dateToString = dates.first;
                dateFromString = dates.second;
            }

            if (customer.length() == 0) {
                customer = StringHelper.getPrimaryCustomerPrefix(activity);
            }

            String language = StringHelper.getSearchLanguage(activity);

            // url_search names its values ([QUERY] ...); the old layer has no titles: all of the customer's
            String url = Replace.in(getString(R.string.url_search))
                    .replaceOptional("QUERY", queryString)
                    .replaceOptional("DATE_TO", dateToString)
                    .replaceOptional("DATE_FROM", dateFromString)
                    .replaceOptional("CATALOG", catalog)
                    .replaceOptional("LOCATION", searchLocation)
                    .replaceOptional("OFFSET", offset)
                    .replaceOptional("CUSTOMER", customer)
                    .replaceOptional("LANGUAGE", language)
                    .replaceOptional("TITLES", "")
                    .format().toString();

            if (getResources().getBoolean(R.bool.debug)) {
                L.d(TAG, getString(R.string.log_debug_url, url));
            }

            // A new thread is started for each search; an earlier thread is not stopped here, only
            // replaced in the field.
            searchThread = new Thread(new Search(this, url));
            searchThread.start();
        }
    }

    /**
     * Returns the pair (to, from). Both fields empty gives the empty resource string for both;
     * only from empty gives the first archive date; only to empty gives today.
     */
    private Pair<String, String> createDateStrings(String empty) {
        String dateToString = dateTo.getText().toString();
        String dateFromString = dateFrom.getText().toString();
        boolean dateToEmpty = dateToString == null || dateToString.length() == 0;
        boolean dateFromEmpty = dateFromString == null || dateFromString.length() == 0;

        // If both are 'empty' search entire archive
        if (dateToEmpty && dateFromEmpty) {
            dateToString = empty;
            dateFromString = empty;
        }
        // At least one got a date
        else {
            if (dateFromEmpty) {

                Calendar FirstArchiveCalendar = DateHelper.createFirstArchiveCalendar(getResources());
                dateFromString = formatSearchDate(FirstArchiveCalendar);
            } else if (dateToEmpty) {
                dateToString = formatSearchDate(Calendar.getInstance());
            }
        }

        return new Pair<String, String>(dateToString, dateFromString);
    }

    /**
     * Pads day and month and shifts the zero-based month, so 7 March 2012 is passed as 2012, "03",
     * "07" to the mysql_date resource.
     */
    private String formatSearchDate(Calendar calendar) {
        String dayString = StringHelper.addLeadingZero(calendar.get(Calendar.DAY_OF_MONTH));
        String monthString = StringHelper.addLeadingZero(calendar.get(Calendar.MONTH) + 1);
        return getString(R.string.mysql_date, calendar.get(Calendar.YEAR), monthString, dayString);
    }

    /**
     * Mirrors the saved toggle preference and is read by search to decide whether the date fields
     * apply.
     */
    boolean showAdvancedOptions = false;

    private void setupAdvancedOptionsLayout() {

        // In catalog mode the toggle and options are hidden and showAdvancedOptions stays false.
        if (catalogID != null) {
            advancedSearchFilterToggleLayout.setVisibility(View.GONE);
            advancedOptions.setVisibility(View.GONE);
        } else {
            showAdvancedOptions = ReaderPreferenceUtilities.getPreferenceBoolean("com.velrotor.reader.archive_search_advanced", false);
            if (showAdvancedOptions) {
                advancedSearchFilterToggleImage.setImageResource(R.drawable.ic_action_collapse);
                advancedOptions.setVisibility(View.VISIBLE);
            } else {
                advancedSearchFilterToggleImage.setImageResource(R.drawable.ic_action_expand);
                advancedOptions.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Icon, visibility, preference and flag are flipped together so the next search and the next
     * session see the same state.
     */
    private void onSearchFilterToggleClick() {
        if (!showAdvancedOptions) {
            advancedSearchFilterToggleImage.setImageResource(R.drawable.ic_action_collapse);
            advancedOptions.setVisibility(View.VISIBLE);
            ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.archive_search_advanced", true);
            showAdvancedOptions = true;
        } else {
            advancedSearchFilterToggleImage.setImageResource(R.drawable.ic_action_expand);
            advancedOptions.setVisibility(View.GONE);
            ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.archive_search_advanced", false);
            showAdvancedOptions = false;
        }
    }

    /**
     * Updates resultBar values according to finalParser's values.
     * @param finalParser The parser to get values from.
     */
    public void updateResultText(ArchiveSearchParser finalParser){
        row = finalParser.getResultSet().getRows() + (counter * 40);
        result = finalParser.getResultSet().getResults();
        // Fewer than 40 results, or an overshoot, makes the row equal to the total, e.g. 25
        // results shows "25 of 25".
        if (result < 40 || row > result) {
            row = result;
        }
        // Uses the application context, so the label can be built even when the fragment is
        // detached.
        String rowsAndResults = Application.getAppContext().getString(R.string.rows_of_results, row, result);
        rowResults.setText(rowsAndResults);
        // A zero count hides the label with INVISIBLE, which keeps its layout space.
        if (finalParser.getResultSet().getResults() > 0) {
            rowResults.setVisibility(View.VISIBLE);
            showSearchResult = true;
        } else {
            rowResults.setVisibility(View.INVISIBLE);
            showSearchResult = false;
        }
        counter++;
    }

    /**
     * Set listeners for the buttons to clear the date fields.
     * @param view The view containing the clear buttons.
     */
    private void setupClearDateButtons(View view){
        View clearDateTo = view.findViewById(R.id.clear_date_to);
        clearDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing a field brings back its hint and runs a new search, where
                // createDateStrings treats the empty field as open-ended.
                dateTo.setText(null);
                search(0);
            }
        });
        View clearDateFrom = view.findViewById(R.id.clear_date_from);
        clearDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateFrom.setText(null);
                search(0);
            }
        });
    }


    /**
     * Fetches and parses on a background thread, then posts the UI update through the activity's
     * handler.
     */
    private static class Search implements Runnable {

        private final SoftReference<SearchInterfaceFragment> fragmentSoftReference;
        private final String url;

        public Search(SearchInterfaceFragment fragment, String url) {
            fragmentSoftReference = new SoftReference<SearchInterfaceFragment>(fragment);
            this.url = url;
        }

        @Override
        public void run() {
            final SearchInterfaceFragment fragment = fragmentSoftReference.get();

            if (fragment == null) {
                return;
            }

            final AbstractServerActivity activity = fragment.activity;
            final ArchiveSearchParser finalParser = fragment.parseSearchResult(url);

            // Thread.interrupted clears the flag as it reads it; an interrupted search posts
            // nothing, so neither the results nor the spinner change.
            if (!Thread.interrupted()) {
                activity.getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        // A null parser reaches notifyObservers, which shows the network-error
                        // toast, while the label is left unchanged.
                        fragment.notifyObservers(finalParser);
                        if (finalParser != null) {
                            fragment.updateResultText(finalParser);
                        }
                        fragment.setSpinnerState(false);
                    }
                });
            }
        }
    }

    /**
     * Records the field text on every editor action, but only IME_ACTION_SEARCH resets paging and
     * searches; other actions are not consumed.
     */
    private static class SendEditorListener implements EditText.OnEditorActionListener {

        private final SoftReference<SearchInterfaceFragment> fragmentSoftReference;

        public SendEditorListener(SearchInterfaceFragment fragment) {
            fragmentSoftReference = new SoftReference<SearchInterfaceFragment>(fragment);
        }

        @Override
        public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
            boolean consumed = false;
            final SearchInterfaceFragment fragment = fragmentSoftReference.get();

            if (fragment == null) {
                return consumed;
            }

            fragment.queryText = v.getText().toString();

            if (actionID == EditorInfo.IME_ACTION_SEARCH) {
                fragment.counter = 0;
                fragment.search(0);
                consumed = true;
            }
            return consumed;
        }
    }

    /**
     * Listener checking if the enter key is pressed down.
     */
    private static class QueryKeyListener implements View.OnKeyListener {

        private final SoftReference<SearchInterfaceFragment> fragmentSoftReference;

        public QueryKeyListener(SearchInterfaceFragment fragment) {
            fragmentSoftReference = new SoftReference<SearchInterfaceFragment>(fragment);
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only key-down Enter is handled; returning true stops further handling, so the search
            // runs once per press.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                final SearchInterfaceFragment fragment = fragmentSoftReference.get();

                if (fragment == null) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        fragment.queryText = fragment.query.getText().toString();
                        fragment.counter = 0;
                        fragment.search(0);
                        return true;
                    default:
                        break;
                }
            }
            return false;
        }
    }

    /**
     * Called on the search thread; an IOException is logged and gives null, which the caller turns
     * into the network-error toast.
     */
    private ArchiveSearchParser parseSearchResult(String url) {
        ArchiveSearchParser parser = null;
        try {
            InputStream in = URLHelper.getInputStream(url);
            parser = new ArchiveSearchParser(in, activity.getApplicationContext());
        } catch (IOException e) {
            L.w(TAG, getString(R.string.log_debug_io_exception_caught), e);
        }
        return parser;
    }

    private void notifyObservers(ArchiveSearchParser parser) {
        if (parser != null) {
            ArchiveSearchResultSet resultSet = parser.getResultSet();
            // The result set is tagged with the field's current text, not the lowercased, encoded
            // string used in the URL.
            resultSet.setQuery(query.getText().toString());
            activity.update(resultSet);
        } else {
            Toast.makeText(activity.getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
        }
     }

    /**
     * A null or short query is dropped without feedback; the activity is updated only for queries
     * longer than MIN_QUERY_LENGTH_SEARCH.
     */
    private void notifyObservers(String query) {
        if (query != null && query.length() > MIN_QUERY_LENGTH_SEARCH){
            activity.update(query);
        }
    }
}
