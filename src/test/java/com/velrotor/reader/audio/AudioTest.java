/*
 * Robolectric tests that drive the app's audio features the way a user reaches them: the kiosk's
 * podcast and narrated-article tabs, the podcast page, the player with its floating and full
 * views, episode downloads, podcasts read back without the server, and a refused paid article.
 * Each test clears two static graph fields by reflection and starts the stub content server; after
 * each test the player and the server are stopped. The private helpers do the waiting and the
 * looking: run starts the services the app asks for and pumps the main looper with its clock until
 * a condition holds, while texts, find and collect walk the visible view tree. podcastOverview
 * reuses podcastTab, so the tab must have shown its episodes before an episode is tapped.
 */
package com.velrotor.reader.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.offline.Download;
import com.velrotor.reader.R;
import com.velrotor.reader.ServerPort;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.authenticate.AuthenticationException;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.model.AudioTrackingSource;
import com.velrotor.reader.base.model.NarratedArticle;
import com.velrotor.reader.base.model.room.Podcast;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.base.model.room.PodcastEpisode;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.KioskHost;
import com.velrotor.reader.ui.SettingsActivity;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Podcasts, narrated articles, the audio player and audio downloads, from the kiosk on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class AudioTest {

    /**
     * The episode titles in the order the screens must list them; the offline test also compares
     * the stored episodes' order against this list.
     */
    private static final List<String> MORNING_EPISODES = Arrays.asList(
            "Harbour road closed, cold weekend ahead",
            "Cup final fever and a market indoors",
            "Record crowd at the lantern walk");

    /**
     * Replaced each test, and set to null by the offline test after it stops the server, which is
     * why stop() checks it.
     */
    private ContentServer server;
    /**
     * One controller per service class name, so that repeated starts of the same service reach the
     * same instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // A new app process each test: its own Dagger graph, player and audio cache.
        for (Class<?> wrapper : new Class<?>[] {CoreComponentWrapper.class, GenericComponentWrapper.class}) {
            // The field name is picked per wrapper class and must match its static field exactly,
            // or getDeclaredField throws and every test fails in setup.
            java.lang.reflect.Field field = wrapper.getDeclaredField(wrapper == CoreComponentWrapper.class
                    ? "coreComponentWrapper" : "genericComponentWrapper");
            // Lets the reflective write through whatever access modifier the field has.
            field.setAccessible(true);
            // The target is null because the field is static; writing null drops the graph kept
            // from the previous test.
            field.set(null, null);
        }
        // Started with no argument, so the server uses its default content.
        server = ServerPort.start();
    }

    @After
    public void stop() {
        // The player is stopped through the same graph the test used, before the server goes away.
        core().audioPlayerHelper().stop();
        // The offline test has already stopped the server and cleared this field.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void podcastTabListsTheFeedsEpisodesNewestFirst() {
        Activity universe = podcastTab();
        // Only the first header is checked; the episode titles must match the whole list in order.
        assertEquals("Norbevex Morning Brief", texts(universe, R.id.podcast_header_title).get(0));
        assertEquals(MORNING_EPISODES, texts(universe, R.id.episode_title));
    }

    @Test
    public void playingAnEpisodeHandsItToThePlayerAndItPlays() {
        // The cast is needed for getSupportFragmentManager, which is used below to find the full
        // player.
        KioskActivity kiosk = (KioskActivity) podcastTab();
        Activity overview = podcastOverview(kiosk);
        AudioPlayerHelper player = core().audioPlayerHelper();
        assertEquals("nothing floats while nothing plays", 0, texts(kiosk, R.id.floating_audio_player_title).size());
        // A concurrent list, since states may be added from another thread while the run condition
        // reads it.
        List<AudioPlayerHelper.AudioPlayerState> states = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Subscribing before the click lets the list record each state the click causes, so the
        // Playing state can be looked for later.
        player.getStateStream().subscribe(states::add);
        find(overview, R.id.episode_title, MORNING_EPISODES.get(0)).performClick();
        // The media id the first listed episode must carry; the Playing state below is matched
        // against it.
        String mediaId = "morning-2026-12-11";
        assertEquals(mediaId, player.currentPlayingSong().getMediaId());

        // The episode floats over the screens (not the settings); a tap on it opens the full player
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // subList(0, 1) requires exactly one floating title, the tapped episode's.
        assertEquals(MORNING_EPISODES.subList(0, 1), texts(kiosk, R.id.floating_audio_player_title));
        kiosk.findViewById(R.id.floating_audio_player).performClick();
        // The looper must run again so the bottom sheet's fragment transaction is committed before
        // the sheet is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AudioPlayerUIBottomSheet sheet = (AudioPlayerUIBottomSheet) kiosk.getSupportFragmentManager()
                .findFragmentByTag(AudioPlayerUIBottomSheet.class.getSimpleName());
        assertNotNull("the full player opens", sheet);
        assertEquals(MORNING_EPISODES.get(0), ((TextView) sheet.requireView().findViewById(R.id.audio_player_title)).getText().toString());
        // A separate activity, built and set up on its own, to show that the floating player is
        // absent from that screen.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNull("the settings show no floating player", settings.findViewById(R.id.floating_audio_player));

        // Playback can take a while to be reported, so the state is polled for up to 20 seconds.
        assertTrue("the player plays the episode, its states were " + states,
                run(() -> states.contains(new AudioPlayerHelper.AudioPlayerState.Playing(mediaId)), 20000));
    }

    @Test
    public void newestIssuesNarratedArticleShowsInItsTab() {
        KioskActivity kiosk = (KioskActivity) KioskHost.startFromLauncher();
        ViewPager pager = pager(kiosk);
        // Tabs appear only once the adapter exists and holds more than one page, so this waits for
        // both.
        assertTrue("the kiosk shows its tabs", run(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1, 20000));
        int tab = tabTitled(pager, kiosk.getString(R.string.narrated_article_kiosk_tab_title));
        assertTrue("the kiosk has a tab of narrated articles", tab >= 0);
        // Passing false switches the page at once, with no smooth scroll left to run.
        pager.setCurrentItem(tab, false);
        // Waits until exactly two narrated titles are shown before their text is compared.
        assertTrue(run(() -> texts(kiosk, R.id.narrated_article_title).size() == 2, 20000));
        assertEquals(Arrays.asList("The storm passed with little damage", texts(kiosk, R.id.narrated_article_title).get(1)),
                texts(kiosk, R.id.narrated_article_title));
    }

    @Test
    public void downloadingAnEpisodeIsTrackedToDoneAndStored() throws Exception {
        // A device whose network is known to reach the internet, which ExoPlayer's downloads wait for.
        android.net.ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities validated = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to whatever network the shadow reports as active.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
        Activity overview = podcastOverview();
        AudioPlayerManager manager = core().audioPlayerManager();
        String mediaId = "morning-2026-12-10";
        // The second episode's row; find climbs from the title to the clickable row so the
        // download button inside it can be reached.
        View row = find(overview, R.id.episode_title, MORNING_EPISODES.get(1));
        row.findViewById(R.id.episode_download).performClick();
        // Comparing from the constant side handles the null state the manager may give before it
        // knows of the download.
        assertTrue("the download is done", run(() -> Integer.valueOf(Download.STATE_COMPLETED).equals(manager.getDownloadState(mediaId)), 20000));
        // From offset 0 with C.LENGTH_UNSET asks for every cached byte of the episode, not a fixed
        // range.
        long stored = core().cache().getCachedBytes(mediaId, 0, C.LENGTH_UNSET);
        assertEquals("the whole episode is in the audio cache", 44 + 8000 * 41, stored);
        // The row's label switches to the downloaded text, which needs only a short extra wait
        // once the download is done.
        assertTrue(run(() -> texts(overview, R.id.episode_download).contains(overview.getString(R.string.audio_episode_downloaded)), 5000));
    }

    @Test
    public void storedPodcastsAnswerWhenTheServerCannotBeReached() {
        // The repository is built by hand from graph parts, so both reads below go through the
        // same instance.
        AudioRepository repository = audioRepository();
        // This first read goes to the server while it is up.
        List<Podcast> read = repository.getPodcasts("podcasts", "morning.xml").blockingGet();
        server.stop();
        // Cleared so that stop() does not stop the server a second time.
        server = null;
        // The same request again, now with no server to answer it.
        List<Podcast> stored = repository.getPodcasts("podcasts", "morning.xml").blockingGet();
        assertEquals(read.get(0).getId(), stored.get(0).getId());
        List<String> titles = new ArrayList<>();
        for (PodcastEpisode episode : stored.get(0).getEpisodes()) {
            titles.add(episode.getTitle());
        }
        assertEquals(MORNING_EPISODES, titles);
    }

    @Test
    public void aNarratedArticleOfAPaidIssueDoesNotPlayWithoutAccess() {
        // The teasers of issue 1002 that have a narrated article.
        List<NarratedArticle> articles = audioRepository().getTeasersWithNarratedArticles("norbevex", 1002).blockingGet();
        assertEquals("1002-1 and 1002-3 are read aloud", 2, articles.size());
        // playAudioItem gives its result as a value of blockingGet, so a refusal arrives as a
        // Throwable, not as a thrown exception.
        Throwable refused = core().audioPlayerManager()
                .playAudioItem(articles.get(0), AudioTrackingSource.FrontPage.INSTANCE, null).blockingGet();
        assertTrue("refused: " + refused, refused instanceof AuthenticationException);
        // The refused play leaves the player idle instead of starting playback.
        assertEquals(AudioPlayerHelper.AudioPlayerState.Idle.INSTANCE, core().audioPlayerHelper().getCurrentState());
    }

    // --- the way a user goes, and what the screens show ---

    /** The kiosk's podcast tab, as the user swipes to it. */
    private Activity podcastTab() {
        KioskActivity kiosk = (KioskActivity) KioskHost.startFromLauncher();
        ViewPager pager = pager(kiosk);
        assertTrue("the kiosk shows its tabs", run(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1, 20000));
        int tab = tabTitled(pager, kiosk.getString(R.string.audio_universe_kiosk_tab_title));
        assertTrue("the kiosk has a podcast tab", tab >= 0);
        pager.setCurrentItem(tab, false);
        // The tab counts as ready only when all three episodes are listed.
        assertTrue("the podcast tab lists episodes", run(() -> texts(kiosk, R.id.episode_title).size() == 3, 20000));
        return kiosk;
    }

    /** The podcast's page, opened from an episode of the podcast tab. */
    private Activity podcastOverview() {
        return podcastOverview(podcastTab());
    }

    private Activity podcastOverview(Activity kiosk) {
        find(kiosk, R.id.episode_title, MORNING_EPISODES.get(0)).performClick();
        // Robolectric records the started activity without launching it; KioskHost.startNext
        // launches it from the recorded intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PodcastOverviewActivity.class.getName(), next.getComponent().getClassName());
        Activity overview = KioskHost.startNext(next);
        // The page loads its episodes after it starts, so it is polled until all three show.
        assertTrue(run(() -> texts(overview, R.id.episode_title).size() == 3, 10000));
        return overview;
    }

    /**
     * The graph for the current test's application, rebuilt after startServer cleared the static
     * fields.
     */
    private static CoreComponent core() {
        return CoreComponentWrapper.Companion.getCoreComponent(RuntimeEnvironment.getApplication());
    }

    /**
     * A new TeaserRepository is made on each call; the other parts come from the shared graph.
     */
    private static AudioRepository audioRepository() {
        return new AudioRepository(core().databaseHelper(), core().podcastDaoHelper(), core().appResources(),
                new com.velrotor.reader.base.network.repository.TeaserRepository(core().contentApi(), core().appResources(),
                        core().databaseHelper()), core().cacheApi(), core().audioPrefs());
    }

    /** Runs the main thread and the services the app starts until the condition holds. */
    @SuppressWarnings("unchecked")
    private boolean run(BooleanSupplier condition, long millis) {
        Application app = RuntimeEnvironment.getApplication();
        return runWithClock(() -> {
            Intent intent;
            // Drains every service start recorded since the last pass; the app cannot run them
            // itself under Robolectric.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    try {
                        // The first start of a class builds and creates the service with the
                        // intent that started it.
                        service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    } catch (ClassNotFoundException e) {
                        // A started service class that cannot be loaded fails the test at once.
                        throw new AssertionError(e);
                    }
                    services.put(name, service);
                }
                // The start id passed is the count of distinct services seen, not a count of
                // starts.
                service.get().onStartCommand(intent, 0, services.size());
            }
            return condition.getAsBoolean();
        }, millis);
    }

    /** Runs the main thread, moving the clock on (the player's own thread works by it), until the condition holds. */
    private static boolean runWithClock(BooleanSupplier condition, long millis) {
        // The deadline is in wall-clock time, because the player's thread runs on real time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper's clock on by 20 ms and runs every task that falls due, so
            // delayed messages fire.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep gives background threads time to post their results before the
                // next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait ends as a failure.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return condition.getAsBoolean();
    }

    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.kiosk_view_pager);
    }

    private static int tabTitled(ViewPager pager, String title) {
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // contentEquals compares with a CharSequence page title, which may not be a String.
            if (title.contentEquals(pager.getAdapter().getPageTitle(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The texts of the shown views with the id, in screen order. */
    private static List<String> texts(Activity activity, int id) {
        List<View> views = new ArrayList<>();
        // Starts at the decor view so that every view of the window is searched.
        collect(activity.getWindow().getDecorView(), view -> view.getId() == id, views);
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            // Each matching view must be a TextView, or the cast throws.
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    private static View find(Activity activity, int id, String text) {
        List<View> views = new ArrayList<>();
        // Matches on both the id and the exact text, and only among visible views.
        collect(activity.getWindow().getDecorView(), view -> view.getId() == id && text.contentEquals(((TextView) view).getText()), views);
        // Fails with the sought text when no visible view shows it.
        assertTrue("shown: " + text, !views.isEmpty());
        View row = views.get(0);
        // Climbs toward the list item's root, which is the child whose parent is the RecyclerView,
        // and stops early at the first ancestor with a click listener. For a title inside a row
        // layout that is a list child, the title has no listener, so the row is returned.
        while (row.getParent() instanceof View && !(((View) row.getParent()) instanceof androidx.recyclerview.widget.RecyclerView)) {
            if (row.hasOnClickListeners()) {
                return row;
            }
            row = (View) row.getParent();
        }
        // Without a clickable ancestor, this is the list item's root or, outside any RecyclerView,
        // the topmost view reached.
        return row;
    }

    /**
     * A view test without depending on java.util.function.Predicate.
     */
    private interface Match {
        boolean test(View view);
    }

    private static void collect(View view, Match match, List<View> found) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so hidden pages and
        // gone views never match.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A parent is tested before its children, so found ends up in tree order.
        if (match.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), match, found);
            }
        }
    }
}
