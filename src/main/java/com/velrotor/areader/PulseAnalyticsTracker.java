/*
 * Reports reader analytics events to the Pulse tracking SDK. The constructor builds a
 * PulseEnvironment from a client id held in a string resource and turns on full HTTP body logging
 * only in debuggable builds. It then chains transforms that rewrite the provider and actor parts
 * of each event, and every event method shares the resulting updatedTracker and pulseEnvironment.
 * Each event method builds a Gson JsonObject with an @type and an object payload, then passes it
 * to updatedTracker.track. Article and page views derive a content id and a publication name from
 * the catalog title through getTitleString and appendDashToTitle.
 */
package com.velrotor.areader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.Helpers;
import com.oblera.pulse.tracker.PulseTracker;
import com.oblera.pulse.tracker.PulseTrackerFactory;
import com.oblera.pulse.tracker.TrackerEventProperties;
import com.oblera.pulse.tracker.Transform;
import com.oblera.pulse.tracker.environment.ApplicationProperties;
import com.oblera.pulse.tracker.environment.ProviderProperties;
import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.velrotor.reader.Application;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.spid.SpidPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.norbevex.reader.R;

import okhttp3.logging.HttpLoggingInterceptor;

public class PulseAnalyticsTracker extends AbstractTracker {
    private static final String TAG = "PulseAnalyticsTracker";
    /**
     * Read later by the event methods for the provider id and the application version code.
     */
    PulseEnvironment pulseEnvironment;
    PulseTracker updatedTracker;
    private PulseAnalyticsTracker(Context context) {
        String clientId = Application.getVR().getString(R.string.pulseTracker_clint_id);

        PulseEnvironment.Builder builder = new PulseEnvironment.Builder(context, clientId)
                        .configurationUrl("https://sdkconfig.pulse.oblera.com/oblera_default/config/");
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Tests the FLAG_DEBUGGABLE bit of the application flags; request and response bodies are
        // logged only when it is set.
        logging.setLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        pulseEnvironment = builder.addInterceptor(logging)
                        .build();

        PulseTracker tracker = PulseTrackerFactory.create(pulseEnvironment);
        TrackerEventProperties trackerEventProperties = new TrackerEventProperties();
         // The result of each update call is reassigned, so the tracker kept in the field is the
         // one that has the event properties and both transforms applied, in that order.
         updatedTracker = tracker.update(trackerEventProperties);
        updatedTracker = updatedTracker.update(new PulseAnalyticsTracker.ProviderComponent());
        updatedTracker = updatedTracker.update(new PulseAnalyticsTracker.ActorComponent());
        updatedTracker.global()
                      .enableTracking(true);
        updatedTracker.track();
    }


    /**
     * Rewrites the provider part of every tracked event so its product is the app name taken from
     * resources.
     */
    private static class ProviderComponent implements Transform {
        @Override
        public JsonObject apply(JsonObject jsonObject,
                                PulseEnvironment pulseEnvironment) {
            JsonObject providerEntry = jsonObject.getAsJsonObject("provider");
            if (providerEntry != null) {
                // The provider is removed and then added again, so it ends up as the last member
                // of the event object, with @type dropped and product replaced.
                jsonObject.remove("provider");
                providerEntry.remove("@type");
                providerEntry.remove("product");
                providerEntry.addProperty("product", Application.getVR().getString(R.string.app_name));
            }
            jsonObject.add("provider", providerEntry);
            return jsonObject;
        }
    }

    private static class ActorComponent implements Transform {
        @Override
        public JsonObject apply(JsonObject jsonObject,
                                PulseEnvironment pulseEnvironment) {
            JsonObject actorEntry = jsonObject.getAsJsonObject("actor");
            SpidPreferences spidPrefs = SpidPreferences.Companion.instance();
            String legacyId = spidPrefs.getUserIdLegacy();
            // With an empty legacy user id the event is returned unchanged and keeps whatever
            // actor it arrived with.
            if(legacyId.isEmpty()) {
                Log.d(TAG, "return from add actor, spid empty");
                return jsonObject;
            }
            if (actorEntry != null) {
                actorEntry.remove("@id");
                // @id and spt:userId are given the same formatted id, built from the "spid.no"
                // namespace and the legacy user id.
                actorEntry.addProperty("@id", Helpers.formatUserId("spid.no", legacyId));
                actorEntry.addProperty("spt:userId", Helpers.formatUserId("spid.no", legacyId));
            }
            jsonObject.add("actor", actorEntry);
            Log.d(TAG, "added actor property");
            return jsonObject;
        }
    }

    /**
     * Each call builds a new instance, which repeats the environment setup and the transform
     * chain.
     */
    public static PulseAnalyticsTracker getInstance() {
        return new PulseAnalyticsTracker(Application.getAppContext());
    }

    /**
     * Returns the text before the first " - " when the title has one. For example, "Daily -
     * 12.03.2021" gives "Daily". Otherwise it strips date-like runs: "Daily 12.03.2021" becomes
     * "Daily " with a trailing space, which callers later remove along with the other spaces.
     */
    private String getTitleString(String title) {
        if (title.contains(" - ")) {
            String[] parts = title.split(" - ");
            return parts[0];
        } else {
            String regex = "(\\d{1,4}([.\\-/])\\d{1,2}([.\\-/])\\d{1,4})";
            title = title.replaceAll(regex, "");
            return title;
        }
    }

    /**
     * Puts a hyphen before the first date-like run unless one is already there. For example,
     * "Daily12.03.2021" becomes "Daily-12.03.2021", while "Daily-12.03.2021" is unchanged. replace
     * changes every occurrence of the matched text, not only the first.
     */
    private String appendDashToTitle(String title) {

        String regex = "(\\d{1,4}([.\\-/])\\d{1,2}([.\\-/])\\d{1,4})";
        Matcher match = Pattern.compile(regex).matcher(title);
        if (match.find()) {
            String matched = match.group(1);
            String hyphenatedMatch;
            if (title.contains("-" + matched)) {
                hyphenatedMatch = matched;
            } else {
                hyphenatedMatch = "-" + matched;
            }
            title = title.replace(matched, hyphenatedMatch);
        }
        return title;
    }

    @Override
    public void applicationStarted(boolean b, StartingMethods startingMethods, boolean b1) {
        ProviderProperties providerProperties = pulseEnvironment.getProviderProperties();
        ApplicationProperties applicationProperties = pulseEnvironment.getApplicationProperties();
        JsonObject appStartedEvent = new JsonObject();
        appStartedEvent.addProperty("@type", "Launch");
        // object
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("@id", providerProperties.getId());
        jsonObject.addProperty("@type", "Application");
        jsonObject.addProperty("name", Application.getVR().getString(R.string.app_name));
        jsonObject.addProperty("type", "Android");
        jsonObject.addProperty("version", applicationProperties.getVersionCode());

        appStartedEvent.add("object", jsonObject);

        updatedTracker.track(appStartedEvent);

        L.d(TAG, "Tracked appStarted");

    }

    @Override
    public void trackEngagementStart(String source, Catalog catalog, Article article, ZoomMethod zoomMethod) {

        ProviderProperties providerProperties = pulseEnvironment.getProviderProperties();
        String title = catalog.getTitle();
        String titleName = getTitleString(title);
        // The id part is built from the full title with its spaces removed, not from titleName.
        // For example, "Daily - 12.03.2021" becomes "Daily-12.03.2021".
        String spaceless = title.replace(" ", "");
        spaceless = appendDashToTitle(spaceless);

        JsonObject pageViewEvent = new JsonObject();
        pageViewEvent.addProperty("@type", "View");
        JsonObject pageViewObj = new JsonObject();

        // This gives ids such as "<providerId>:article:Daily-12.03.2021".
        pageViewObj.addProperty("@id", providerProperties.getId() + ":article:" + spaceless);
        pageViewObj.addProperty("@type", "Article");
        pageViewObj.addProperty("name", article.getPage());

        JsonObject pageViewCustomObj = new JsonObject();
        pageViewCustomObj.addProperty("publication", titleName.replace(" ", ""));
        pageViewCustomObj.addProperty("publication_date", catalog.getPublished());
        pageViewCustomObj.addProperty("category", article.getCategoryName());
        pageViewCustomObj.addProperty("page", article.getPage());
        pageViewObj.add("spt:custom", pageViewCustomObj);

        pageViewEvent.add("object", pageViewObj);
        updatedTracker.track(pageViewEvent);
        L.d(TAG, String.format("ENGAGEMENT STARTED %s", article.getTitle()));


    }

    @Override
    public void trackEngagementStop(String source, Catalog catalog, Article article, ZoomMethod zoomMethod, long durationMillis) {
        // No event is sent when there is no article.
        if (article != null) {
            JsonObject readEvent = new JsonObject();
            readEvent.addProperty("@type", "View");
            JsonObject readObject = new JsonObject();

            // This payload uses the catalog name, not the parsed title, and carries the duration
            // in milliseconds.
            readObject.addProperty("publication", catalog.getNameOfCatalog());
            readObject.addProperty("publication_date", catalog.getPublished());
            readObject.addProperty("article", article.getTitle());
            readObject.addProperty("reading_duration", durationMillis);
            readEvent.add("object", readObject);

            updatedTracker.track(readEvent);

            L.d(TAG, String.format("Closed article %s", catalog.getNameOfCatalog()));
        }

    }

    @Override
    public void applicationStopped(long sessionDurationMillis) {

    }

    @Override
    public void userLoginChanged() {

    }

    @Override
    public void trackLogin(ProvisionalKt.ProvisionalItem provisionalItem, LoginMethod loginMethod,  boolean success) {

        JsonObject loginEvent = new JsonObject();
        loginEvent.addProperty("@type", "Login");
        JsonObject loginObject = new JsonObject();
        // The login method's text and the success flag make up the whole payload; provisionalItem
        // is not used.
        loginObject.addProperty("method", loginMethod.getText());
        loginObject.addProperty("success", success);
        loginEvent.add("object", loginObject);
        updatedTracker.track(loginEvent);
        L.d(TAG, "LOGIN EVENT TRACKED");

    }

    @Override
    public void trackPage(Catalog catalog, Section section, int page) {
        ProviderProperties providerProperties = pulseEnvironment.getProviderProperties();

        String title =catalog.getTitle();

        String titleName = getTitleString(title);
        String spaceless = title.replace(" ", "");
        spaceless = appendDashToTitle(spaceless);

        JsonObject pageViewEvent = new JsonObject();
        pageViewEvent.addProperty("@type", "View");
        JsonObject pageViewObj = new JsonObject();

        // Same id scheme as trackEngagementStart but with a ":content:" segment, and the page
        // number is used as the name.
        pageViewObj.addProperty("@id", providerProperties.getId() + ":content:" + spaceless);
        pageViewObj.addProperty("@type", "Content");
        pageViewObj.addProperty("name", page);

        JsonObject pageViewCustomObj = new JsonObject();
        // One customer value replaces the title-derived publication with a fixed name; every other
        // catalog uses titleName with its spaces removed.
        if(catalog.getCustomer().equals("bokasiner")) {
            pageViewCustomObj.addProperty("publication", "Bokasiner");

        } else {
            pageViewCustomObj.addProperty("publication", titleName.replace(" ", ""));
        }

        pageViewCustomObj.addProperty("publication_date", catalog.getPublished());
        pageViewCustomObj.addProperty("page", page);
        // The section name is used as the category, where engagement events use the article's
        // category.
        pageViewCustomObj.addProperty("category", section.getName());
        pageViewObj.add("spt:custom", pageViewCustomObj);

        pageViewEvent.add("object", pageViewObj);
        updatedTracker.track(pageViewEvent);
        L.d(TAG, String.format("PageView %s %s",  titleName.replace(" ", ""), page));

    }

}
