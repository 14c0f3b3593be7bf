/*
 * Shows the package name, app version and device id, and on request builds an HTML report of the
 * app's internal state and renders it in a WebView. Touches on the overlay go to a lazily created
 * GestureDetector. Its listener appends each recognised fling to the shared swipes list and counts
 * confirmed single taps. A matching eight-fling sequence calls showSecretInfo, and every third tap
 * opens a share chooser for the log files. showSecretInfo stores the report in htmlContent, which
 * the button's email later reuses, and the showInfo flag is saved so the report is rebuilt after
 * the activity is recreated.
 */
package com.velrotor.reader

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannedString
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.google.firebase.FirebaseApp
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.model.network.URLHelper
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities
import com.velrotor.reader.utilities.TrackingUtilities
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.utilities.DebugPrefsUtil
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.Replace
import com.velrotor.reader.utilities.StringHelper
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.fragments.dialogs.EasterEggDialog
import com.velrotor.reader.providers.AdProviderFactory
import com.velrotor.reader.receivers.CloudMessagingUtilities
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.utilities.ActivityUtility
import com.velrotor.reader.utilities.AdUtility

import java.io.File

import kotlin.LazyThreadSafetyMode

/**
 *
 * Shows the app id, version and device id.
 *
 * Swiping up, up, down, down, left, right, left, right on the overlay
 * reveals internal debug information, three taps offer to send the log
 * files, and the Velrotor logo opens the [EasterEggDialog].
 *
 */
class VersionActivity : BaseActivity() {

    /**
     * Number of confirmed single taps on the overlay; it is set back to 0 in onCreate and whenever
     * it reaches 3.
     */
    private var clickCount: Int = 0
    /**
     * The last report built by showSecretInfo, kept so the button listener can mail it; null until
     * the report has been built once.
     */
    private var htmlContent: String? = null
    /**
     * Read in onCreate from the "configuration" preference, with the string resource as the
     * fallback, and inserted into the report as it is.
     */
    private var configuration: String? = null
    /**
     * True while the report is shown; onSaveInstanceState stores it under STATE_OF_SHOW_KEY so
     * onCreate can rebuild the report.
     */
    private var showInfo = false

    /**
     * Both lazies are only reached from onCreate and touch callbacks on the main thread, so
     * LazyThreadSafetyMode.NONE skips locking.
     */
    private val gestureDetector: GestureDetector by lazy(LazyThreadSafetyMode.NONE) {
        GestureDetector(this@VersionActivity, MyGestureDetector())
    }
    private val gestureListener: View.OnTouchListener by lazy(LazyThreadSafetyMode.NONE) {
        // Returns the detector's result, so the overlay consumes an event whenever the detector
        // handles it.
        View.OnTouchListener { _, motionEvent ->
            gestureDetector.onTouchEvent(motionEvent)
        }
    }
    /**
     * Every recognised fling is appended in order; the list is cleared only after a full match, so
     * the check always looks at the last eight entries.
     */
    private var swipes: MutableList<Direction> = mutableListOf()

    /**
     * Filled once per onCreate by setupFeaturesList and sorted in place when the report is
     * rendered.
     */
    private var features: MutableList<String> = mutableListOf()

    // Helpers

    private fun getActiveFeatures(): String {
        // Natural String order, so features appear alphabetically no matter the order in which
        // setupFeaturesList added them.
        features.sort()
        val featureList = StringBuilder()
        for (feature in features) {
            featureList.append(feature)
            // Each name is followed by a break, e.g. ["Bookmarks", "Archive"] gives
            // "Archive<br/>Bookmarks<br/>".
            featureList.append(LINE_BREAK)
        }

        return featureList.toString()
    }

    /**
     *
     * Constructs the authentication URL with the CUSTOMER, CATALOG and EXTRAS
     * placeholders replaced by an empty string.
     *
     * @return The URL for authentication.
     *
     */
    private fun getAuthenticateUrl(): String {
        return URLHelper.enrichUrl(Replace.`in`(appResources.getString(R.string.url_authenticate)))
                .replaceOptional("CUSTOMER", "")
                .replaceOptional("CATALOG", "")
                .replaceOptional("EXTRAS", "")
                .format()
                .toString()
    }

    /**
     * Uses the resource's entry name as the label: "app_name" becomes "app name" before
     * StringHelper.upperCaseFirstLetter, and the result is "<br/><b>label:</b><br/>value<br/>".
     */
    private fun getHtml(resId: Int): String {
        val code = appResources.getResourceEntryName(resId)
        val codeFormatted = StringHelper.upperCaseFirstLetter(code.replace("_".toRegex(), " "))
        return Companion.LINE_BREAK + "<b>" + codeFormatted + ":</b>" + Companion.LINE_BREAK + appResources.getString(resId) + Companion.LINE_BREAK
    }

    /**
     * Each stored template package yields three lines (customer/folderID, hash, path) plus a blank
     * line; with no packages the result is an empty string.
     */
    private fun getTemplatePackages(): String {
        val databaseHelper = DatabaseHelper.getDatabaseHelper()
        val templatePackages = databaseHelper.templatePackages

        val builder = StringBuilder()
        for (templatePackage in templatePackages) {
            builder.append(templatePackage.customer)
                    .append("/")
                    .append(templatePackage.folderID)
                    .append(Companion.LINE_BREAK)
            builder.append(templatePackage.hash)
                    .append(Companion.LINE_BREAK)
            builder.append(templatePackage.path)
                    .append(Companion.LINE_BREAK).append(Companion.LINE_BREAK)
        }

        return builder.toString()
    }

    /**
     * Concatenates each tracker's class information, each entry followed by its own break tag;
     * with no trackers it returns an empty string.
     */
    private fun getTrackerClasses(): String {
        var debug_string = ""
        for (i in TrackingUtilities.getTrackers()) {
            debug_string += i.trackerClassInformation + "</br>"
        }
        return debug_string
    }

    // Events

    private fun openSendLogChooser() {
        // Log files are looked for in the app's external files directory; if that directory is
        // unavailable, getExternalFilesDir returns null and nothing happens.
        val appContext = Application.getAppContext()
        val externalFilesDir = appContext.getExternalFilesDir(null)
        if (externalFilesDir != null) {
            val currentLogFile = File("${externalFilesDir.absolutePath}/current.log")
            val previousLogFile = File("${externalFilesDir.absolutePath}/previous.log")

            val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            intent.type = Companion.TEXT
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(appResources.getString(R.string.supportEmail)))
            intent.putExtra(Intent.EXTRA_SUBJECT, appResources.getString(R.string.app_name) + " logs")

            val uris = ArrayList<Uri>()
            // Only files that exist and are readable are attached; if neither is, the chooser
            // still opens with an empty stream list.
            if (currentLogFile.exists() && currentLogFile.canRead()) {
                // The authority must match a FileProvider declared for the app, and getUriForFile
                // throws if the authority or the file's location is not covered by it.
                uris.add(FileProvider.getUriForFile(applicationContext,
                        applicationContext.packageName + ".fileprovider",
                        currentLogFile))
            }
            if (previousLogFile.exists() && previousLogFile.canRead()) {
                uris.add(FileProvider.getUriForFile(applicationContext,
                        applicationContext.packageName + ".fileprovider",
                        previousLogFile))
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            startActivity(Intent.createChooser(intent, "Send log files..."))
        }
    }

    /**
     * Collects human-readable feature names from resource flags and class availability. It never
     * clears features, so each call appends the entries again.
     */
    private fun setupFeaturesList() {
        if (appResources.getBoolean(R.bool.archive)) {
            features.add("Archive")
        }
        if (appResources.isMobileEdition) {
            features.add("Mobile Edition")
        }
        if (appResources.getBoolean(R.bool.archive_search)) {
            features.add("Archive search")
        }
        features.add("Pictures in article view")
        if (appResources.getBoolean(R.bool.enable_article_sharing)) {
            features.add("Email and Social Sharing")
        }
        features.add("Picture galleries in the article view")
        if (appResources.getBoolean(R.bool.use_page_bar)) {
            features.add("Horizontal Page Overview")
        }
        if (appResources.getBoolean(R.bool.use_bookmarks)) {
            features.add("Bookmarks")
        }
        if (appResources.getBoolean(R.bool.show_enrichment_blinks)) {
            features.add("Clickable Ads")
        }
        if (appResources.getBoolean(R.bool.auto_delete_enable)) {
            features.add("Auto delete")
        }
        if (appResources.getBoolean(R.bool.auto_download_enable)) {
            features.add("Automatic download")
        }
        if (appResources.getBoolean(R.bool.rss_enabled)) {
            // Exactly one of the two labels is added when RSS is enabled, chosen by whether kiosk
            // cards open their link.
            if (appResources.getBoolean(R.bool.rss_cards_in_kiosk_opens_link)) {
                features.add("Newsticker")
            }
            else {
                features.add("Live feed")
            }
        }
        if (appResources.getBoolean(R.bool.use_cloud_messaging)) {
            features.add("Push Notifications")
        }
        if (appResources.getBoolean(R.bool.rate_this_app_enabled)) {
            features.add("Rate this app")
        }
        // The feature is listed only when the class lookup returns without throwing
        // ClassNotFoundException; the exception is swallowed, so a missing SDK just leaves the
        // entry out.
        try {
            AdProviderFactory.getCxenseClass()
            features.add("Cxense SDK integration")
        }
        catch (e: ClassNotFoundException) {
        }

        try {
            AdProviderFactory.getAdtechClass()
            features.add("Adtech SDK integration")
        }
        catch (e: ClassNotFoundException) {
        }

        // Region Picker is listed when any kiosk navigation item has a "regions" key; find stops
        // at the first such item.
        val items = AppConfig.getConfig().navigation.getItems("kiosk")
        val item = items.find { it.has("regions") }
        if (item != null) { //Some region picker
            features.add("Region Picker")
        }
    }

    // Enables the debug menu and renders the internal app information as HTML
    private fun showSecretInfo() {
        // The debug-menu preference is persisted, so its effect reaches beyond this screen; the
        // following lines swap the overlay for the report container.
        DebugPrefsUtil.setShowDebugMenu(true)
        showInfo = true

        findViewById<FrameLayout>(R.id.content)!!.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.internal_app_info)!!.visibility = View.GONE

        val scheme = Application.getVR().getString(R.string.scheme)
        val packageId = Application.getAppContext().packageName
        // The test page link carries the app's scheme and package id as query parameters.
        val deepLinkingTestPageUrl = "http://test.deeplink-host.example/clh/index.php?prefix=$scheme&packageId=$packageId"

        val builder = StringBuilder()
        builder.append("<!DOCTYPE HTML>")
        builder.append("<html>")
        builder.append("<body>")
        builder.append(getHtml(R.string.app_name))
        builder.append(Companion.LINE_BREAK + "<b>Push notification registration id:</b>")
                .append(Companion.LINE_BREAK)
                .append(CloudMessagingUtilities.getRegistrationId())
                .append(Companion.LINE_BREAK).append(Companion.LINE_BREAK)
        builder.append("<b>Features:</b>")
                .append(Companion.LINE_BREAK)
                .append(getActiveFeatures())
                .append(Companion.LINE_BREAK).append(Companion.LINE_BREAK)


        builder.append("<b>Tracker classes:</b>")
                .append(Companion.LINE_BREAK)
                .append(getTrackerClasses())



        // FirebaseApp.getInstance throws IllegalStateException if the default app was never
        // initialised; the project id section is skipped when the id is null.
        val firebaseOptions = FirebaseApp.getInstance().options
        val projectId = firebaseOptions.projectId
        if (projectId != null) {
            builder.append(Companion.LINE_BREAK)
                    .append("<b>FirebaseProject ID:</b>")
                    .append(Companion.LINE_BREAK)
                    .append(projectId + " ")
                    .append(Companion.LINE_BREAK)
        }

        builder.append(Companion.LINE_BREAK).append("<b>Generic version tag:</b>")
                .append(Companion.LINE_BREAK)
                .append("2.20.04.2")

        builder.append(Companion.LINE_BREAK).append(Companion.LINE_BREAK)
                .append("<b>Generic branch:</b>")
                .append(Companion.LINE_BREAK)
                .append("master")
                .append(Companion.LINE_BREAK)


        // A null configuration is appended by StringBuilder as the text "null".
        builder.append(Companion.LINE_BREAK)
                .append("<b>Configuration:</b>")
                .append(Companion.LINE_BREAK)
                .append(configuration)
                .append(Companion.LINE_BREAK)
                .append("<b>Deep link examples:</b>")
                .append(Companion.LINE_BREAK).append(
                        "<a href=\"$deepLinkingTestPageUrl\">Open deep-linking test page</a>"
                )

        builder.append(Companion.LINE_BREAK).append(Companion.LINE_BREAK)
                .append("<b>Ads URL:</b>")
                .append(Companion.LINE_BREAK)
                .append(AdUtility.getAdsUrl())
                .append(Companion.LINE_BREAK).append(Companion.LINE_BREAK)
                .append("<b>Available URL:</b>")
                .append(Companion.LINE_BREAK)
                .append(getString(R.string.url_kiosk))
                .append(Companion.LINE_BREAK)
                .append(Companion.LINE_BREAK)
                .append("<b>Authenticate URL:</b>")
                .append(Companion.LINE_BREAK)
                .append(URLHelper.removePassword(getAuthenticateUrl()))
                .append(Companion.LINE_BREAK).append(Companion.LINE_BREAK)
                .append("<b>Template packages:</b>")
                .append(Companion.LINE_BREAK)
                .append(getTemplatePackages())
                .append(Companion.LINE_BREAK)
                .append("<b>App config JSON:</b>")
                .append(Companion.LINE_BREAK)
                .append(Html.toHtml(SpannedString(AppConfig.getConfig().toString(2))))
                .append("</body>")
                .append("</html>")

        val html = builder.toString()
        // Saved for SecretEmailOnClickListener, which sends this same report as the email body.
        htmlContent = html

        // Remote WebView debugging is enabled only when the app was built debuggable and the
        // platform supports the call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                && (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        findViewById<WebView>(R.id.webview)!!.setBackgroundColor(Color.TRANSPARENT)
        // Every link in the report goes to the external browser, and returning true keeps the
        // WebView from loading it itself.
        findViewById<WebView>(R.id.webview)!!.webViewClient = object: WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                WebActivity.startExternalBrowser(this@VersionActivity, url)
                return true
            }
        }
        // A null base URL is passed, and the MIME type comes from a string resource.
        findViewById<WebView>(R.id.webview)!!.loadDataWithBaseURL(null, html, appResources.getString(R.string.text_html), "UTF-8", null)
    }

    /**
     * Supplies this activity's dependencies from the application's generic component.
     */
    override fun injectDaggerComponent() {
        GenericComponentWrapper.getGenericComponent(application).inject(this)
    }

    // Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_version)

        // The button mails the report held in htmlContent.
        findViewById<Button>(R.id.button)!!.setOnClickListener(SecretEmailOnClickListener())
        findViewById<TextView>(R.id.app_id)!!.text = packageName
        // The version line is formatted from a resource with the version name, the version code
        // and a fixed tag.
        findViewById<TextView>(R.id.version)!!.text = appResources.getString(R.string.preference_app_version_summary, Application.getVersionName(), Application.getVersionCode(), "2.20.04.2")
        findViewById<TextView>(R.id.device_id)!!.text = User.getDeviceId()
        // Any dialog already shown under "dialog_velrotor" is removed in the same transaction
        // before the new one is shown, so repeated taps replace it rather than stack it;
        // addToBackStack lets Back undo the transaction.
        findViewById<ImageView>(R.id.velrotor_logo)!!.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val fragmentManager = fragmentManager
                        val ft = fragmentManager.beginTransaction()
                        val fragment = fragmentManager.findFragmentByTag("dialog_velrotor")
                        if (fragment != null) {
                            ft.remove(fragment)
                        }
                        ft.addToBackStack(null)

                        val dialogFragment = EasterEggDialog()
                        dialogFragment.show(ft, "dialog_velrotor")
                    }
                }
        )

        // The overlay is the only view that feeds the gesture detector, so swipes and taps
        // elsewhere are ignored.
        findViewById<LinearLayout>(R.id.internal_overlay)!!.setOnTouchListener(gestureListener)

        configuration = ReaderPreferenceUtilities.getPreferencesString("configuration",
                Application.getAppContext().getString(R.string.configuration))

        setupFeaturesList()

        // Read through ActivityUtility.get from the intent and the saved state under the same key,
        // defaulting to false. It runs after configuration and features are set because
        // showSecretInfo reads both.
        showInfo = ActivityUtility.get(intent, savedInstanceState, STATE_OF_SHOW_KEY, false)
        if (showInfo) {
            showSecretInfo()
        }

        clickCount = 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets a recreated activity reopen with the report already shown.
        outState.putBoolean(STATE_OF_SHOW_KEY, showInfo)
    }

    private enum class Direction {
        Up,
        Down,
        Left,
        Right
    }

    private inner class MyGestureDetector : GestureDetector.SimpleOnGestureListener() {

        /**
         * The dominant axis decides the direction, which then needs a positive displacement and a
         * speed above the threshold. E.g. velocityX -400, velocityY 100, startX 300, endX 100
         * gives Left. Only a Right fling runs the sequence check, because the sequence ends in
         * Right.
         */
        override fun onFling(start: MotionEvent?, endEvent: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val startEvent = start ?: return false
            try {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (startEvent.x - endEvent.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        swipes.add(Direction.Left)
                    }
                    else if (endEvent.x - startEvent.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        swipes.add(Direction.Right)
                        checkForCorrectSwipeOrder()
                    }
                }
                else {
                    if (startEvent.y - endEvent.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        swipes.add(Direction.Up)
                    }
                    else if (endEvent.y - startEvent.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        swipes.add(Direction.Down)
                    }
                }
            }
            catch (e: Exception) {
                // Errors are only logged; the method still returns true, so the gesture counts as
                // handled.
                Logging.log(e, MyGestureDetector::class.java)
            }

            return true
        }

        /**
         * The order in which the swipes must be done, without any missing
         * movements is: up; up; down; down; left; right; left; right.
         */
        private fun checkForCorrectSwipeOrder() {
            // Needs at least eight entries and compares the last eight with the pattern, oldest
            // first. On a mismatch it returns with the list unchanged, so earlier stray flings do
            // not block a later correct run. E.g. [Left, Up, Up, Down, Down, Left, Right, Left,
            // Right] matches at indices 1 to 8.
            if (swipes.size > 7) {
                if (swipes[swipes.size - 8] != Direction.Up) {
                    return
                }
                if (swipes[swipes.size - 7] != Direction.Up) {
                    return
                }
                if (swipes[swipes.size - 6] != Direction.Down) {
                    return
                }
                if (swipes[swipes.size - 5] != Direction.Down) {
                    return
                }
                if (swipes[swipes.size - 4] != Direction.Left) {
                    return
                }
                if (swipes[swipes.size - 3] != Direction.Right) {
                    return
                }
                if (swipes[swipes.size - 2] != Direction.Left) {
                    return
                }
                if (swipes[swipes.size - 1] != Direction.Right) {
                    return
                }
                // Clearing stops a following Right from matching against the same eight entries
                // again.
                swipes.clear()
                showSecretInfo()
            }
        }

        /**
         * Returning true from onDown is what makes GestureDetector report the later fling and tap
         * callbacks for this gesture.
         */
        override fun onDown(event: MotionEvent): Boolean {
            return true
        }

        /**
         * The platform fires this only once a second tap can no longer follow, so a quick double
         * tap does not count as two clicks. A toast shows the running count, and the third tap
         * resets the count and opens the log chooser.
         */
        override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
            clickCount++
            val toast = Toast.makeText(this@VersionActivity, clickCount.toString() + " click(s)",
                    Toast.LENGTH_SHORT)
            toast.show()

            if (clickCount >= 3) {
                clickCount = 0
                openSendLogChooser()
            }
            return true
        }
    }

    private inner class SecretEmailOnClickListener : View.OnClickListener {

        override fun onClick(view: View) {
            // Html.fromHtml turns the stored report into styled text for the body. A missing mail
            // app raises ActivityNotFoundException, which is caught and shown as a toast.
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = getString(R.string.text_html)
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Debug data from " + appResources.getString(R.string.app_name))
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlContent))

            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."))
            }
            catch (e: ActivityNotFoundException) {
                val toast = Toast.makeText(this@VersionActivity,
                        "There are no email clients installed.",
                        Toast.LENGTH_SHORT)
                toast.show()
            }

        }
    }

    companion object {

        /**
         * The same key is used for the intent extra and the saved state, so a caller can open this
         * screen with the report already shown.
         */
        const val STATE_OF_SHOW_KEY = "com.velrotor.reader.debug_show_info"

        /**
         * The break tag used between every section of the report.
         */
        private const val LINE_BREAK = "<br/>"
        /**
         * MIME type for the log file share.
         */
        private const val TEXT = "text/plain"
        /**
         * With 0, any positive displacement along the dominant axis counts, so the sign alone
         * chooses the direction.
         */
        private const val SWIPE_MIN_DISTANCE = 0
        /**
         * Compared with the absolute fling velocity that GestureDetector reports, in pixels per
         * second.
         */
        private const val SWIPE_THRESHOLD_VELOCITY = 150
    }

}
