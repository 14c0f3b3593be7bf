/*
 * Models one kiosk catalog entry, built either from explicit values or from a JSON object whose
 * "images.sections" array becomes front pages and whose optional "products" array becomes
 * products. The static methods fetch the kiosk listing. getProvisionals fills in the customer and
 * folder from StringHelper when they are missing. A non-empty date downloads a listing straight
 * from the network and parses it. Otherwise the cached local file is refreshed once the
 * re-download period has passed, and that file is then parsed with KioskContentParser. The last
 * download time is kept in preferences under a key built, like the file name, from customer and
 * folder.
 */
package com.velrotor.reader.model.content;

import android.content.Context;
import android.content.res.Resources;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.model.Bias;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.parsers.KioskContentParser;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StreamHandling;
import com.velrotor.reader.utilities.StringHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A provisional in the kiosk content structure, with its front pages and
 * products.
 */
public class Provisional extends AbstractCatalogData implements Serializable, ImageContainer {
    private static final String TAG = Provisional.class.toString();
    private static final long serialVersionUID = 1770224129216178166L;
    public static final String FOLDER = "folder";
    public static final String EDITION = "edition";
    public static final String ARCHIVE_MATCH = "true";
    private static final String IMAGES = "images";
    private static final String SECTIONS = "sections";
    public static final String PAGE = "page";
    private static final String PAGE_URL = "url";
    private static final String PRODUCT_ID = "product_id";
    private static final String PRICE = "price";
    private static final String DESCRIPTION = "description";
    private static final String PRODUCTS = "products";

    /**
     * Filled by both constructors in source order, not sorted by page; entry 0 serves as the cover
     * for getOnlineFrontPage().
     */
    private final FrontPage[] frontPages;
    /**
     * Both constructors overwrite this default with the given or JSON edition.
     */
    private String edition = "";

    /**
     * One cover thumbnail, made of a page number and an image URL, plus a back-reference to its
     * owning Provisional, which is needed to build the local path.
     */
    public static class FrontPage implements Serializable, ImageContainer {

        private static final long serialVersionUID = 4291356954784173102L;
        private final String url;
        private final int page;
        private Provisional provisional;

        /**
         * @param page Page number
         * @param url Image URL
         */
        public FrontPage(int page, String url) {
            this.page = page;
            this.url = url;
        }

        public int getPage() {
            return page;
        }

        public String getUrl() {
            return url;
        }

        public void setProvisional(Provisional provisional) {
            this.provisional = provisional;
        }

        public Provisional getProvisional() {
            return provisional;
        }

        @Override
        public String getOnlineLocation(Context context, Bitmaps filename) {
            return url;
        }

        @Override
        public String getLocalLocation(Context context, Bitmaps filename) {
            // Precondition: setProvisional must be called first, because neither Provisional
            // constructor sets the back-reference.
            if (provisional == null) {
                throw new NullPointerException("Provisional is null");
            }
            // The kiosk folder of the owner's customer and catalog, plus the THUMBNAIL_PAGE file
            // name for this page number; the filename argument is not used.
            return context.getString(R.string.local_url_kiosk, provisional.getCustomer(), provisional.getCatalog())
                    + context.getString(Bitmaps.THUMBNAIL_PAGE.getValue(), getPage());
        }

        @Override
        public String getTitle(Context context) {
            // Front pages carry no title, so callers must accept null.
            return null;
        }

    }

    /**
     * The list is copied into an array, so it must be non-null; products stay null, and
     * getProducts then returns an empty list.
     */
    public Provisional(String customer, String title, String generated, String published, int catalog, int pages,
            int version, int numberOfSpreads, int maxSpreadsSize, int bytes, String folderID, boolean archive,
            String edition, List<FrontPage> frontPages) {
        super(customer, generated, published, catalog, pages, version, numberOfSpreads, maxSpreadsSize, bytes,
                folderID, archive, edition);
        this.frontPages = frontPages.toArray(new FrontPage[frontPages.size()]);
        this.title = title;
        this.edition = edition;
    }

    /**
     * getString and getInt throw JSONException for any missing required key, while "generated" is
     * read with optString and may be absent. Spread counts are passed as 0. archive is true only
     * when the key exists and its value is exactly "true", so "TRUE" gives false.
     */
    public Provisional(JSONObject provisionalJSon) throws JSONException {
        super(
                provisionalJSon.getString("customer"),
                provisionalJSon.optString("generated"),
                provisionalJSon.getString("published"),
                provisionalJSon.getInt("catalog"),
                provisionalJSon.getInt("pages"),
                provisionalJSon.getInt("version"),
                0,
                0,
                provisionalJSon.getInt("bytes"),
                provisionalJSon.getString(FOLDER),
                provisionalJSon.has("archive") && ARCHIVE_MATCH.equals(provisionalJSon
                        .getString("archive")),
                provisionalJSon.getString(EDITION));

        // "images" and its "sections" array are required, and their absence fails the whole
        // constructor, unlike products below.
        JSONObject images = provisionalJSon.getJSONObject(IMAGES);

        JSONArray sections = images.getJSONArray(SECTIONS);

        this.edition = provisionalJSon.getString(EDITION);
        frontPages = new FrontPage[sections.length()];

        for (int i = 0; i < sections.length(); i++) {
            // Each section must be a JSON object, or the cast throws ClassCastException.
            JSONObject section = (JSONObject) sections.get(i);
            frontPages[i] = new FrontPage(section.getInt(PAGE), section.getString(PAGE_URL));
        }
        // Products are optional. Any JSONException, from a missing array or from one product
        // lacking "price", drops the whole list to null rather than keeping the good entries.
        try {
            JSONArray products = provisionalJSon.getJSONArray(PRODUCTS);
            this.products = new ArrayList<Product>();
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = (JSONObject) products.get(i);
                this.products.add(new Product(product.getString(PRODUCT_ID), product.getString(PRICE), product
                        .getString(DESCRIPTION)));
            }
        } catch (JSONException e) {
            this.products = null;
            L.d(TAG, "ignore no products");
        }
    }

    @Override
    public String getOnlineLocation(Context context, Bitmaps filename) {
        return getOnlineFrontPage();
    }

    @Override
    public String getLocalLocation(Context context, Bitmaps filename) {
        return getLocalFrontpage(context, filename);
    }

    /**
     * There are three outcomes. A configured and non-empty title is used first, then the title for
     * customers listed in prefixs_uses_title. Otherwise the published date is formatted with the
     * kiosk pattern and locale. With multiple_editions set, that date is replaced by
     * prefixWithTitle, for example "North Daily" when this folder matches edition "North" and the
     * title is "Daily", or just "Daily" when no folder matches.
     */
    @Override
    public String getTitle(Context context) {
        String title;
        Resources r = context.getResources();
        if (shouldThisPublicationUseTitle(r)) {
            title = this.title;
        }
        else {
            if (usePublicationTitle(context)) {
                title = this.title;
            } else {
                title = DateHelper.convertYYYYMMDD2Format(getPublished(), context.getString(R.string.kiosk_date),
                        context.getString(R.string.custom_locale));
                if (r.getBoolean(R.bool.multiple_editions)) {
                    title = prefixWithTitle(r, this.title);
                }
            }
        }
        return title;
    }

    private boolean shouldThisPublicationUseTitle(Resources r) {
        return r.getBoolean(R.bool.kiosk_use_publication_title) && title != null && title.length() > 0;
    }
    /**
     * An exact, case-sensitive match of customer against each configured prefix.
     */
    private boolean usePublicationTitle(Context context) {
        boolean use = false;
        String[] prefixes_to_use_title = context.getResources().getStringArray(R.array.prefixs_uses_title);
        for (String prefix : prefixes_to_use_title) {
            if (prefix.equals(customer)) {
                use = true;
                break;
            }
        }
        return use;
    }

    public FrontPage[] getFrontPages() {
        return frontPages;
    }

    /**
     * null means none parsed or set; getProducts turns that into an immutable empty list.
     */
    private List<Product> products = null;

    public List<Product> getProducts() {
        return products == null ? Collections.<Product> emptyList() : products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    @Override
    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    /**
     * This needs at least one front page, because with none getOnlineFrontPage(0) returns null and
     * the getUrl call throws NullPointerException.
     */
    public String getOnlineFrontPage() {
        return getOnlineFrontPage(0).getUrl();
    }

    /**
     * Only emptiness is checked, so an index past the end throws ArrayIndexOutOfBoundsException.
     */
    public FrontPage getOnlineFrontPage(int frontpage) {
        if (frontPages != null && frontPages.length > 0) {
            return frontPages[frontpage];
        }
        return null;
    }

    /**
     * Always formats page 1 into the given Bitmaps name, whereas FrontPage.getLocalLocation uses
     * its own page.
     */
    public String getLocalFrontpage(Context context, Bitmaps filename) {
        return context.getString(R.string.local_url_kiosk, customer, catalog)
                + context.getString(filename.getValue(), 1);
    }

    /**
     * titles and folders are parallel arrays. The i < folders.length check tolerates a shorter
     * folders array, and the first matching folder wins. folderID must be non-null.
     */
    private String prefixWithTitle(Resources r, String title) {
        String workingTitle = title;
        String[] titles = r.getStringArray(R.array.edition_titles);
        String[] folders = r.getStringArray(R.array.edition_folder_ids);
        for (int i = 0; i < titles.length; i++) {
            if (i < folders.length && folderID.equals(folders[i])) {
                workingTitle = String.format("%s %s", titles[i], title);
                break;
            }
        }
        return workingTitle;
    }

    /**
     * Null customer and folder are resolved to StringHelper defaults, and the empty date selects
     * the cached path.
     */
    public static List<Provisional> getProvisionals(Context context) throws IOException {
        return getProvisionals(context, null, null, context.getString(R.string.empty), Bias.EMPTY);
    }

    /**
     * A dated request bypasses the cache and does not touch the stored download time. On the
     * undated path the local file is always read, so it throws IOException if it has never been
     * written.
     */
    public static List<Provisional> getProvisionals(Context context, String customerIn, String folderIDIn,
            String dateIn, Bias bias) throws IOException {
        String customer;
        if (customerIn == null || customerIn.length() == 0) {
            customer = StringHelper.getCustomerPrefix();
        }
        else {
            customer = customerIn;
        }
        String folder;
        if (folderIDIn == null || folderIDIn.length() == 0) {
            folder = StringHelper.getFolderId(context);
        }
        else {
            folder = folderIDIn;
        }
        List<Provisional> result;
        if (StringHelper.isStringNonEmpty(dateIn)) {
            result = downloadNewProvisionalsList(context, customer, folder, dateIn, bias);
        }
        else {
            if (exceedLastDownloadTime(context, customer, folder)) {
                L.d(TAG, context.getString(R.string.log_debug_download_kiosk_xml));
                downloadNewProvisionalsList(context, customer, folder);
            }
            result = loadProvisionalsList(context, customer, folder);
        }
        return result;
    }

    /**
     * The period is an int in milliseconds, since it is compared with currentTimeMillis. For
     * example, a period of 3600000 with the last download at now−4000000 is stale. A null customer
     * always yields false.
     */
    public static boolean exceedLastDownloadTime(Context context, String customer, String folderID) {
        boolean exceedLastDowmloadTime = false;
        if (customer != null) {
            String key = getKioskXmlLastDownloadKey(context, customer, folderID);

            long lastKioskXMLDownloadTime = ReaderPreferenceUtilities.getPreferencesLong(key);
            L.d(TAG, "Checking last download time: " + lastKioskXMLDownloadTime);
            int kioskReDownloadPeriod = context.getResources().getInteger(R.integer.kiosk_xml_redownload_period);

            if (lastKioskXMLDownloadTime < System.currentTimeMillis() - kioskReDownloadPeriod) {
                exceedLastDowmloadTime = true;
            }
        }

        return exceedLastDowmloadTime;
    }

    /**
     * Called only after the file has been written, so a failed write leaves the old time in place
     * and a retry happens on the next call.
     */
    private static void saveLastDownloadTime(Context context, String customer, String folderID) {
        String key = getKioskXmlLastDownloadKey(context, customer, folderID);
        long lastDownloadTimeMs = System.currentTimeMillis();
        L.d(TAG, "Saving last download time: " + lastDownloadTimeMs);
        ReaderPreferenceUtilities.setPreferenceValue(key, lastDownloadTimeMs);
    }

    /**
     * For example, customer "abc" and folder "7" give "kiosk_xml_last_downloaded_key.abc.7".
     */
    private static String getKioskXmlLastDownloadKey(Context context, String customer, String folderID) {
        return getDownloadKey(context, "kiosk_xml_last_downloaded_key.%s.%s", customer, folderID);
    }

    private static String getLocalXmlFile(Context context, String customer, String folderID) {
        return getDownloadKey(context, context.getString(R.string.local_url_kiosk_xml), customer, folderID);
    }

    /**
     * Formats the key with customer and folder id, or with empty values when
     * structure1 provisionals are loaded.
     */
    private static String getDownloadKey(Context context, String prefix, String customer, String folderID) {
        // With structure1_load_provisionals set, both placeholders take the empty resource, so
        // every customer and folder shares one key and one file. A null folder is likewise
        // replaced by that resource.
        String EMPTY = context.getString(R.string.empty);
        if (context.getResources().getBoolean(R.bool.structure1_load_provisionals)) {
            return String.format(prefix, EMPTY, EMPTY);
        }

        return String.format(prefix, customer, folderID == null ? EMPTY : folderID);
    }

    /**
     * Parses directly from the network without saving a file. A null customer falls back to the
     * StringHelper prefix and yields an empty list if still null. An empty customer string is not
     * replaced, and getAvailableInputStream rejects it.
     */
    public static List<Provisional> downloadNewProvisionalsList(Context context, String customer, String folderID,
            String dateIn, Bias bias) throws IOException {
        if (customer == null) {
            customer = StringHelper.getCustomerPrefix();
        }
        List<Provisional> result;
        if (customer == null) {
            result = Collections.emptyList();
        } else {
            InputStream is = getAvailableInputStream(context, dateIn, bias, customer, folderID);
            result = parseProvisionals(context, is);
        }
        return result;
    }

    /**
     * Reads the file that the three-argument downloadNewProvisionalsList wrote for the same
     * customer and folder key.
     */
    private static List<Provisional> loadProvisionalsList(Context context, String customer, String folderID)
            throws IOException {
        List<Provisional> result;
        if (customer == null) {
            result = Collections.emptyList();
        } else {
            String xmlFileName = getLocalXmlFile(context, customer, folderID);
            InputStream is = context.openFileInput(xmlFileName);
            result = parseProvisionals(context, is);
        }
        return result;
    }

    private static List<Provisional> parseProvisionals(Context context, InputStream is) throws IOException {
        KioskContentParser kioskContentParser = new KioskContentParser(is, context);
        return kioskContentParser.getProvisionals();
    }

    /**
     * Does nothing when no customer prefix is stored.
     */
    public static void downloadNewProvisionalsList(Context context) throws IOException {
        String customer = StringHelper.getCustomerPrefix();
        if (customer != null && customer.length() > 0) {
            String folderID = StringHelper.getFolderId(context);
            downloadNewProvisionalsList(context, customer, folderID);
        }
    }

    /**
     * Overwrites the private cache file with the network stream, then records the time; that order
     * keeps the timestamp from advancing when the download or write throws.
     */
    public static void downloadNewProvisionalsList(Context context, String customer, String folderID)
            throws IOException {
        InputStream is = getAvailableInputStream(context, context.getString(R.string.empty), Bias.EMPTY, customer, folderID);
        String xmlFileName = getLocalXmlFile(context, customer, folderID);

        FileOutputStream fos = context.openFileOutput(xmlFileName, Context.MODE_PRIVATE);
        StreamHandling.writeData(context, fos, is);
        saveLastDownloadTime(context, customer, folderID);
    }

    /**
     * Null or empty values are ignored so that a stored default is never cleared.
     */
    public static void saveCustomerPrefix(String customerPrefix) {
        if (customerPrefix != null && customerPrefix.length() > 0) {
            ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.default_customer_prefix", customerPrefix);
        }
    }

    public static void saveCustomerFolder(String customerFolder) {
        if (customerFolder != null && customerFolder.length() > 0) {
            ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.default_folder_id", customerFolder);
        }
    }

    /**
     * A null date or folder throws, but empty values pass, which is how the default path asks for
     * the undated listing; the customer must be non-empty. The URL comes from
     * StringHelper.getAvailableSource filled from the url_kiosksource template.
     */
    private static InputStream getAvailableInputStream(Context cx, String date, Bias bias, String customer,
            String folderID)
            throws IOException {
        InputStream result;
        if (date == null) {
            throw new NullPointerException(cx.getString(R.string.log_error_date_is_null));
        }

        if (customer == null || customer.length() == 0) {
            throw new NullPointerException(cx.getString(R.string.log_error_customer_prefix_null, customer));
        }

        if (folderID == null) {
            throw new NullPointerException(cx.getString(R.string.log_error_folder_id_null));
        }

        String kioskSource = StringHelper.getAvailableSource(cx, R.string.url_kiosksource, date, bias, customer,
                folderID);
        if (cx.getResources().getBoolean(R.bool.debug)) {
            L.d(TAG, kioskSource);
        }

        result = URLHelper.getInputStream(kioskSource);
        return result;
    }

    /**
     * Fetches a single catalog entry as JSON from url_get_item, formatted with customer and
     * catalog id, and builds it through the JSON constructor.
     */
    public static Provisional getProvisional(Context cx, String customerId, int catalogId) throws IOException,
            JSONException {
        if (customerId == null) {
            throw new NullPointerException("Customer prefix id is null");
        }
        String url = cx.getString(R.string.url_get_item, customerId, catalogId);
        L.d(TAG, cx.getString(R.string.log_debug_url, url));
        JSONObject provisionalJSon = new JSONObject(StreamHandling.getContent(URLHelper.getInputStream(url)));
        return new Provisional(provisionalJSon);
    }

}
