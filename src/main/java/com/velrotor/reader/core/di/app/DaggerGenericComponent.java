/*
 * Supplies the app's activities, fragments and one broadcast receiver with their dependencies,
 * almost all of them read from a CoreComponent handed in through the Builder. The constructor runs
 * initialize, which builds a graph of Providers. Core getters are wrapped in small adapter
 * classes, repository and view model factories are layered on top of them, and the view model
 * providers are gathered into a class-keyed map that feeds one shared ViewModelFactory. Each
 * public inject overload forwards to a private helper that sets fields through member injectors,
 * with the base class fields first. Every value taken from the core is null-checked when it is
 * fetched, so a null from the core surfaces as a NullPointerException at that point.
 */
package com.velrotor.reader.core.di.app;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.DebugSettingsActivity;
import com.velrotor.reader.DynamicActivity;
import com.velrotor.reader.DynamicActivityViewModel;
import com.velrotor.reader.DynamicActivityViewModel_Factory;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.ForegroundBackgroundListener;
import com.velrotor.reader.ForegroundBackgroundListener_Factory;
import com.velrotor.reader.ImageGalleryActivity;
import com.velrotor.reader.SplashScreenActivity;
import com.velrotor.reader.SplashScreenActivity_MembersInjector;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.VersionActivity;
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment;
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment_MembersInjector;
import com.velrotor.reader.audio.ui.KioskNarratedArticleViewModel;
import com.velrotor.reader.audio.ui.KioskNarratedArticleViewModel_Factory;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.AudioRepository_Factory;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel_Factory;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel_Factory;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.di.factory.ViewModelFactory_Factory;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.AutoDownloadReceiver;
import com.velrotor.reader.base.network.AutoDownloadReceiver_MembersInjector;
import com.velrotor.reader.base.network.api.CacheApi;
import com.velrotor.reader.base.network.api.ContentApi;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.network.repository.TeaserRepository_Factory;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.AudioPreferences;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.utilities.android.VolatileResources;
import com.velrotor.reader.fragments.DebugSettingsFragment;
import com.velrotor.reader.fragments.DebugSettingsFragment_MembersInjector;
import com.velrotor.reader.login.StandardLoginFragment;
import com.velrotor.reader.login.StandardLoginFragmentViewModel;
import com.velrotor.reader.login.StandardLoginFragmentViewModel_Factory;
import com.velrotor.reader.login.StandardLoginFragment_MembersInjector;
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel;
import com.velrotor.reader.ui.ArticlesActivity;
import com.velrotor.reader.ui.BookmarksActivity;
import com.velrotor.reader.ui.BuyFragment;
import com.velrotor.reader.ui.BuyFragment_MembersInjector;
import com.velrotor.reader.ui.GridActivity;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.KioskActivity_MembersInjector;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.ui.LoginBuyActivity_MembersInjector;
import com.velrotor.reader.ui.PagesOverviewActivity;
import com.velrotor.reader.ui.RssActivity;
import com.velrotor.reader.ui.RssDetailActivity;
import com.velrotor.reader.ui.SectionsOverviewActivity;
import com.velrotor.reader.ui.SettingsActivity;
import com.velrotor.reader.ui.SubscriptionFragment;
import com.velrotor.reader.ui.SubscriptionFragment_MembersInjector;
import com.velrotor.reader.ui.VoucherFragment;
import com.velrotor.reader.ui.VoucherFragment_MembersInjector;
import com.velrotor.reader.ui.WebActivity;
import com.velrotor.reader.ui.YoutubeOverviewActivity;
import com.velrotor.reader.ui.fragment.LibraryFragment;
import com.velrotor.reader.ui.fragment.LibraryFragment_MembersInjector;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment_MembersInjector;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment_MembersInjector;
import com.velrotor.reader.ui.kioskcontent.PodcastKioskCardItemViewModel;
import com.velrotor.reader.ui.kioskcontent.PodcastKioskCardItemViewModel_Factory;
import com.velrotor.reader.ui.tracking.consent.ConsentSharedViewModel;
import com.velrotor.reader.ui.tracking.consent.ConsentSharedViewModel_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import java.util.Map;

import retrofit2.Retrofit;

/**
 * Accessors and injectors go back to coreComponent on each request rather than holding copies.
 * Only the foreground listener and the view model factory are cached here. Repositories are built
 * fresh on each request, so their identity is never shared between callers unless a Provider
 * caches it.
 */
public final class DaggerGenericComponent implements GenericComponent {
  /**
   * Wrapped in DoubleCheck, so the first get creates the ForegroundBackgroundListener and later
   * gets return that same object for the life of this component; foregroundBackgroundListener()
   * reads from here.
   */
  private Provider<ForegroundBackgroundListener> foregroundBackgroundListenerProvider;

  /**
   * Forwards to coreComponent.databaseHelper() on every get; both the teaser and the audio
   * repository factories draw on it.
   */
  private Provider<DatabaseHelper> databaseHelperProvider;

  /**
   * Reads the podcast DAO helper from the core on each get; only the audio repository factory
   * consumes it.
   */
  private Provider<PodcastDaoHelper> podcastDaoHelperProvider;

  /**
   * The most widely shared input in the graph. The teaser and audio repositories and the login,
   * podcast card and consent view models all read app resources from this core-backed provider.
   */
  private Provider<AppResources> appResourcesProvider;

  /**
   * Core-backed provider of the content API; the teaser repository factory is its only consumer.
   */
  private Provider<ContentApi> contentApiProvider;

  /**
   * Unscoped, so each get builds a new TeaserRepository from the content API, resources and
   * database providers; within the Provider graph only the audio repository factory uses it.
   */
  private Provider<TeaserRepository> teaserRepositoryProvider;

  /**
   * Core-backed provider of the cache API, one of the six audio repository inputs.
   */
  private Provider<CacheApi> cacheApiProvider;

  /**
   * Core-backed provider of audio preferences, the last of the audio repository inputs.
   */
  private Provider<AudioPreferences> audioPrefsProvider;

  /**
   * Unscoped, so each get assembles a fresh AudioRepository, which also means a fresh
   * TeaserRepository. The player UI, narrated article and podcast card view models depend on it.
   */
  private Provider<AudioRepository> audioRepositoryProvider;

  /**
   * Core-backed audio player helper, shared by the player UI, dynamic activity and podcast card
   * view models.
   */
  private Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  /**
   * Core-backed navigator, used by the player UI and podcast card view models.
   */
  private Provider<Navigator> navigatorProvider;

  /**
   * Creates an AudioPlayerUIViewModel from the audio repository, player helper and navigator; it
   * is reachable through the view model map under its class.
   */
  private Provider<AudioPlayerUIViewModel> audioPlayerUIViewModelProvider;

  /**
   * Core-backed audio player manager, consumed by the narrated article, dynamic activity and
   * podcast card view models.
   */
  private Provider<AudioPlayerManager> audioPlayerManagerProvider;

  /**
   * Combines the audio repository and the audio player manager; registered in the view model map.
   */
  private Provider<KioskNarratedArticleViewModel> kioskNarratedArticleViewModelProvider;

  /**
   * Depends only on the player manager and player helper, with no repository involved.
   */
  private Provider<DynamicActivityViewModel> dynamicActivityViewModelProvider;

  /**
   * Adapts the core's authManager method; the login view model is the only Provider in the graph
   * that uses it.
   */
  private Provider<AuthenticateManager> authManagerProvider;

  /**
   * Core-backed user preferences, an input of the login view model.
   */
  private Provider<UserPreferences> userPrefsProvider;

  private Provider<StandardLoginFragmentViewModel> standardLoginFragmentViewModelProvider;

  /**
   * Provider for card view models that take five inputs, among them the unscoped audio repository,
   * so each card view model built here gets its own repository.
   */
  private Provider<PodcastKioskCardItemViewModel> podcastKioskCardItemViewModelProvider;

  private Provider<ConsentSharedViewModel> consentSharedViewModelProvider;

  /**
   * Keys each view model class to the Provider that creates it; the ViewModelFactory looks up the
   * requested class here. It holds seven entries, all fixed when initialize runs.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>> mapOfClassOfAndProviderOfBaseViewModelOfProvider;

  /**
   * SingleCheck caches the first ViewModelFactory it builds, and every helper that sets a view
   * model factory passes the value taken from here.
   */
  private Provider<ViewModelFactory> viewModelFactoryProvider;

  /**
   * Kept so accessors, repository builders and injectors can query the core at call time. The same
   * reference is also passed to initialize to build the adapter providers.
   */
  private final CoreComponent coreComponent;

  /**
   * Private, so the component can only come from Builder.build, which has already rejected a
   * missing core. initialize has to run before any accessor, because every Provider field stays
   * null until then.
   */
  private DaggerGenericComponent(CoreComponent coreComponentParam) {
    this.coreComponent = coreComponentParam;
    initialize(coreComponentParam);
  }

  /**
   * Assemble a component by calling coreComponent(...) on the returned Builder and then build();
   * build throws if the core was never set.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new AudioRepository on each call. It reads five dependencies from the core and takes
   * a new TeaserRepository from getTeaserRepository. A null from any core getter throws
   * NullPointerException with the given message before the constructor runs. The argument order
   * matches the one passed to AudioRepository_Factory in initialize.
   */
  private AudioRepository getAudioRepository() {
    return new AudioRepository(Preconditions.checkNotNull(coreComponent.databaseHelper(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(coreComponent.podcastDaoHelper(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"), getTeaserRepository(), Preconditions.checkNotNull(coreComponent.cacheApi(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(coreComponent.audioPrefs(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Returns a new TeaserRepository per call from the core's content API, app resources and
   * database helper. getAudioRepository, kioskRepository and the kiosk injectors each call this,
   * so no two of them share an instance.
   */
  private TeaserRepository getTeaserRepository() {
    return new TeaserRepository(Preconditions.checkNotNull(coreComponent.contentApi(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(coreComponent.databaseHelper(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * The order of assignments matters. Each factory create call stores the provider objects it is
   * given at that moment, so a provider field must be assigned before any line that passes it on.
   * For example, teaserRepositoryProvider is set before audioRepositoryProvider, which in turn is
   * set before the three view model providers that need it. Moving the audio repository line above
   * the teaser line would give its factory a null provider and fail on the first get. The
   * unchecked suppression covers the raw Provider casts in the map.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final CoreComponent coreComponentParam) {
    // Needs nothing from the core; DoubleCheck makes the listener a singleton for this component.
    this.foregroundBackgroundListenerProvider = DoubleCheck.provider(ForegroundBackgroundListener_Factory.create());
    // The adapter providers created from here on defer each core lookup to get(), so initialize
    // itself fetches nothing from the core.
    this.databaseHelperProvider = new com_velrotor_reader_base_di_CoreComponent_databaseHelper(coreComponentParam);
    this.podcastDaoHelperProvider = new com_velrotor_reader_base_di_CoreComponent_podcastDaoHelper(coreComponentParam);
    this.appResourcesProvider = new com_velrotor_reader_base_di_CoreComponent_appResources(coreComponentParam);
    this.contentApiProvider = new com_velrotor_reader_base_di_CoreComponent_contentApi(coreComponentParam);
    // Takes the three providers created on the lines above, which must already be non-null at this
    // point.
    this.teaserRepositoryProvider = TeaserRepository_Factory.create(contentApiProvider, appResourcesProvider, databaseHelperProvider);
    this.cacheApiProvider = new com_velrotor_reader_base_di_CoreComponent_cacheApi(coreComponentParam);
    this.audioPrefsProvider = new com_velrotor_reader_base_di_CoreComponent_audioPrefs(coreComponentParam);
    // Consumes the teaser provider assigned above, so every AudioRepository it produces carries
    // its own TeaserRepository.
    this.audioRepositoryProvider = AudioRepository_Factory.create(databaseHelperProvider, podcastDaoHelperProvider, appResourcesProvider, teaserRepositoryProvider, cacheApiProvider, audioPrefsProvider);
    this.audioPlayerHelperProvider = new com_velrotor_reader_base_di_CoreComponent_audioPlayerHelper(coreComponentParam);
    this.navigatorProvider = new com_velrotor_reader_base_di_CoreComponent_navigator(coreComponentParam);
    // First view model provider; its three inputs are all assigned on the preceding lines.
    this.audioPlayerUIViewModelProvider = AudioPlayerUIViewModel_Factory.create(audioRepositoryProvider, audioPlayerHelperProvider, navigatorProvider);
    this.audioPlayerManagerProvider = new com_velrotor_reader_base_di_CoreComponent_audioPlayerManager(coreComponentParam);
    // The narrated article view model shares the unscoped audio repository provider, so each view
    // model it produces has its own repository.
    this.kioskNarratedArticleViewModelProvider = KioskNarratedArticleViewModel_Factory.create(audioRepositoryProvider, audioPlayerManagerProvider);
    // Needs no repository, only the two audio player collaborators from the core.
    this.dynamicActivityViewModelProvider = DynamicActivityViewModel_Factory.create(audioPlayerManagerProvider, audioPlayerHelperProvider);
    this.authManagerProvider = new com_velrotor_reader_base_di_CoreComponent_authManager(coreComponentParam);
    this.userPrefsProvider = new com_velrotor_reader_base_di_CoreComponent_userPrefs(coreComponentParam);
    // Depends only on core-backed providers: the auth manager, app resources and user preferences.
    this.standardLoginFragmentViewModelProvider = StandardLoginFragmentViewModel_Factory.create(authManagerProvider, appResourcesProvider, userPrefsProvider);
    // Uses five of the providers built above, so it must come after all of them.
    this.podcastKioskCardItemViewModelProvider = PodcastKioskCardItemViewModel_Factory.create(appResourcesProvider, audioRepositoryProvider, audioPlayerHelperProvider, audioPlayerManagerProvider, navigatorProvider);
    // The consent view model needs only app resources.
    this.consentSharedViewModelProvider = ConsentSharedViewModel_Factory.create(appResourcesProvider);
    // View model providers keyed by their class, served through the ViewModelFactory
    this.mapOfClassOfAndProviderOfBaseViewModelOfProvider = MapProviderFactory.<Class<? extends ViewModel>, BaseViewModel<?>>builder(7).put(AudioPlayerUIViewModel.class, (Provider) audioPlayerUIViewModelProvider).put(FloatingAudioPlayerViewModel.class, (Provider) FloatingAudioPlayerViewModel_Factory.create()).put(KioskNarratedArticleViewModel.class, (Provider) kioskNarratedArticleViewModelProvider).put(DynamicActivityViewModel.class, (Provider) dynamicActivityViewModelProvider).put(StandardLoginFragmentViewModel.class, (Provider) standardLoginFragmentViewModelProvider).put(PodcastKioskCardItemViewModel.class, (Provider) podcastKioskCardItemViewModelProvider).put(ConsentSharedViewModel.class, (Provider) consentSharedViewModelProvider).build();
    // Must follow the map assignment, because the factory stores the map provider it receives;
    // SingleCheck then keeps the first ViewModelFactory built so all injected screens share it.
    this.viewModelFactoryProvider = SingleCheck.provider(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfBaseViewModelOfProvider));
  }

  /**
   * Like the other pass-through accessors, reads the core on every call and throws
   * NullPointerException with this message if the core returns null; nothing is cached here, so
   * whether callers get the same object depends on the core.
   */
  @Override
  public AppPrefs appPrefs() {
    return Preconditions.checkNotNull(coreComponent.appPrefs(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public AppResources appResources() {
    return Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Application application() {
    return Preconditions.checkNotNull(coreComponent.application(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public AudioPlayerHelper audioPlayerHelper() {
    return Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public AudioPlayerManager audioPlayerManager() {
    return Preconditions.checkNotNull(coreComponent.audioPlayerManager(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public AudioPreferences audioPrefs() {
    return Preconditions.checkNotNull(coreComponent.audioPrefs(), "Cannot return null from a non-@Nullable component method");
  }

  /**
   * Exposed as authenticateManager but backed by the core's authManager method.
   */
  @Override
  public AuthenticateManager authenticateManager() {
    return Preconditions.checkNotNull(coreComponent.authManager(), "Cannot return null from a non-@Nullable component method");
  }

  /**
   * Returns the core's player Cache; no provider or injector in this component consumes it.
   */
  @Override
  public Cache cache() {
    return Preconditions.checkNotNull(coreComponent.cache(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public CacheApi cacheApi() {
    return Preconditions.checkNotNull(coreComponent.cacheApi(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public ContentApi contentApi() {
    return Preconditions.checkNotNull(coreComponent.contentApi(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public DatabaseHelper databaseHelper() {
    return Preconditions.checkNotNull(coreComponent.databaseHelper(), "Cannot return null from a non-@Nullable component method");
  }

  /**
   * Unlike the neighboring accessors, does not consult the core: returns the DoubleCheck-cached
   * listener, so repeated calls yield the same object.
   */
  @Override
  public ForegroundBackgroundListener foregroundBackgroundListener() {
    return foregroundBackgroundListenerProvider.get();
  }

  /**
   * Constructs a new KioskRepository per call, with its own TeaserRepository. The grid fragment,
   * buy fragment and auto-download receiver helpers also call it, each receiving a separate
   * instance.
   */
  @Override
  public KioskRepository kioskRepository() {
    return new KioskRepository(Preconditions.checkNotNull(coreComponent.contentApi(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(coreComponent.databaseHelper(), "Cannot return null from a non-@Nullable component method"), getTeaserRepository(), Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
  }

  @Override
  public Navigator navigator() {
    return Preconditions.checkNotNull(coreComponent.navigator(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public PodcastDaoHelper podcastDaoHelper() {
    return Preconditions.checkNotNull(coreComponent.podcastDaoHelper(), "Cannot return null from a non-@Nullable component method");
  }

  /**
   * Hands out whatever builder the core returns on this call; whether callers share one depends on
   * the core.
   */
  @Override
  public Retrofit.Builder retrofitBuilder() {
    return Preconditions.checkNotNull(coreComponent.retrofitBuilder(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public UserPreferences userPrefs() {
    return Preconditions.checkNotNull(coreComponent.userPrefs(), "Cannot return null from a non-@Nullable component method");
  }

  /**
   * The same core value also fills the res field of DebugSettingsFragment.
   */
  @Override
  public VolatileResources volatileResources() {
    return Preconditions.checkNotNull(coreComponent.volatileResources(), "Cannot return null from a non-@Nullable component method");
  }

  /**
   * Each public inject overload forwards to a private helper that sets the instance's fields; the
   * helper's return value is ignored here.
   */
  @Override
  public void inject(final VersionActivity versionActivity) {
    injectVersionActivity(versionActivity);
  }

  @Override
  public void inject(final KioskGridFragment kioskGridFragment) {
    injectKioskGridFragment(kioskGridFragment);
  }

  @Override
  public void inject(final KioskNarratedArticleFragment kioskNarratedArticleFragment) {
    injectKioskNarratedArticleFragment(kioskNarratedArticleFragment);
  }

  @Override
  public void inject(final KioskContentFragment kioskContentFragment) {
    injectKioskContentFragment(kioskContentFragment);
  }

  @Override
  public void inject(final SubscriptionFragment subscriptionFragment) {
    injectSubscriptionFragment(subscriptionFragment);
  }

  @Override
  public void inject(final StandardLoginFragment standardLoginFragment) {
    injectStandardLoginFragment(standardLoginFragment);
  }

  @Override
  public void inject(final DebugSettingsFragment debugSettingsFragment) {
    injectDebugSettingsFragment(debugSettingsFragment);
  }

  @Override
  public void inject(final BuyFragment buyFragment) {
    injectBuyFragment(buyFragment);
  }

  @Override
  public void inject(final VoucherFragment voucherFragment) {
    injectVoucherFragment(voucherFragment);
  }

  @Override
  public void inject(final LibraryFragment libraryFragment) {
    injectLibraryFragment(libraryFragment);
  }

  /**
   * The receiver gets no view model factory or resources; see its helper for the two fields it
   * does receive.
   */
  @Override
  public void inject(final AutoDownloadReceiver autoDownloadReceiver) {
    injectAutoDownloadReceiver(autoDownloadReceiver);
  }

  @Override
  public void inject(final DebugSettingsActivity debugSettingsActivity) {
    injectDebugSettingsActivity(debugSettingsActivity);
  }

  @Override
  public void inject(final DynamicArticleActivity dynamicArticleActivity) {
    injectDynamicArticleActivity(dynamicArticleActivity);
  }

  @Override
  public void inject(final ImageGalleryActivity imageGalleryActivity) {
    injectImageGalleryActivity(imageGalleryActivity);
  }

  @Override
  public void inject(final GridActivity gridActivity) {
    injectGridActivity(gridActivity);
  }

  @Override
  public void inject(final RssDetailActivity rssDetailActivity) {
    injectRssDetailActivity(rssDetailActivity);
  }

  @Override
  public void inject(final LibraryActivity libraryActivity) {
    injectLibraryActivity(libraryActivity);
  }

  @Override
  public void inject(final ArticlesActivity articlesActivity) {
    injectArticlesActivity(articlesActivity);
  }

  @Override
  public void inject(final PagesOverviewActivity pagesOverviewActivity) {
    injectPagesOverviewActivity(pagesOverviewActivity);
  }

  @Override
  public void inject(final BookmarksActivity bookmarksActivity) {
    injectBookmarksActivity(bookmarksActivity);
  }

  @Override
  public void inject(final RssActivity rssActivity) {
    injectRssActivity(rssActivity);
  }

  @Override
  public void inject(final ArchiveSearchActivity archiveSearchActivity) {
    injectArchiveSearchActivity(archiveSearchActivity);
  }

  @Override
  public void inject(final WebActivity webActivity) {
    injectWebActivity(webActivity);
  }

  @Override
  public void inject(final YoutubeOverviewActivity youtubeOverviewActivity) {
    injectYoutubeOverviewActivity(youtubeOverviewActivity);
  }

  @Override
  public void inject(final SectionsOverviewActivity sectionsOverviewActivity) {
    injectSectionsOverviewActivity(sectionsOverviewActivity);
  }

  @Override
  public void inject(final SettingsActivity settingsActivity) {
    injectSettingsActivity(settingsActivity);
  }

  @Override
  public void inject(final SpreadActivity spreadActivity) {
    injectSpreadActivity(spreadActivity);
  }

  @Override
  public void inject(final KioskActivity kioskActivity) {
    injectKioskActivity(kioskActivity);
  }

  @Override
  public void inject(final SplashScreenActivity splashScreenActivity) {
    injectSplashScreenActivity(splashScreenActivity);
  }

  @Override
  public void inject(final LoginBuyActivity loginBuyActivity) {
    injectLoginBuyActivity(loginBuyActivity);
  }

  @Override
  public void inject(final DynamicActivity dynamicActivity) {
    injectDynamicActivity(dynamicActivity);
  }

  /**
   * Sets the four base activity fields in a fixed sequence: the shared view model factory, app
   * resources, the audio player helper, and a newly built AudioRepository. Most of the activity
   * helpers below repeat exactly this sequence.
   */
  private VersionActivity injectVersionActivity(VersionActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  /**
   * Base fragment fields first, then a new KioskRepository from kioskRepository().
   */
  private KioskGridFragment injectKioskGridFragment(KioskGridFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    KioskGridFragment_MembersInjector.injectKioskRepository(instance, kioskRepository());
    return instance;
  }

  /**
   * After the base fragment fields, receives the audio player helper from the core; its view model
   * comes through the shared factory's map.
   */
  private KioskNarratedArticleFragment injectKioskNarratedArticleFragment(KioskNarratedArticleFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    KioskNarratedArticleFragment_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Receives a TeaserRepository built just for this fragment instance.
   */
  private KioskContentFragment injectKioskContentFragment(KioskContentFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    KioskContentFragment_MembersInjector.injectTeaserRepository(instance, getTeaserRepository());
    return instance;
  }

  /**
   * The auth manager and user preferences are read from the core after the base fragment fields.
   */
  private SubscriptionFragment injectSubscriptionFragment(SubscriptionFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    SubscriptionFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNull(coreComponent.authManager(), "Cannot return null from a non-@Nullable component method"));
    SubscriptionFragment_MembersInjector.injectUserPrefs(instance, Preconditions.checkNotNull(coreComponent.userPrefs(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Only user preferences beyond the base fields; the login view model is obtained through the
   * shared factory, whose map holds its provider.
   */
  private StandardLoginFragment injectStandardLoginFragment(StandardLoginFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    StandardLoginFragment_MembersInjector.injectUserPrefs(instance, Preconditions.checkNotNull(coreComponent.userPrefs(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Sets no view model factory and no base fragment fields, only volatile resources, app
   * preferences and the auth manager.
   */
  private DebugSettingsFragment injectDebugSettingsFragment(DebugSettingsFragment instance) {
    DebugSettingsFragment_MembersInjector.injectRes(instance, Preconditions.checkNotNull(coreComponent.volatileResources(), "Cannot return null from a non-@Nullable component method"));
    DebugSettingsFragment_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNull(coreComponent.appPrefs(), "Cannot return null from a non-@Nullable component method"));
    DebugSettingsFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNull(coreComponent.authManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * App resources are passed twice, once through the base fragment injector and once through this
   * fragment's own injector, each time from a separate call to the core.
   */
  private BuyFragment injectBuyFragment(BuyFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BuyFragment_MembersInjector.injectKioskRepository(instance, kioskRepository());
    BuyFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The same extra dependencies as the subscription fragment: the auth manager and user
   * preferences.
   */
  private VoucherFragment injectVoucherFragment(VoucherFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    VoucherFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNull(coreComponent.authManager(), "Cannot return null from a non-@Nullable component method"));
    VoucherFragment_MembersInjector.injectUserPrefs(instance, Preconditions.checkNotNull(coreComponent.userPrefs(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Adds only the auth manager to the base fragment fields.
   */
  private LibraryFragment injectLibraryFragment(LibraryFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    LibraryFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNull(coreComponent.authManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Receives a new KioskRepository and the auth manager, with no view model factory or resources.
   */
  private AutoDownloadReceiver injectAutoDownloadReceiver(AutoDownloadReceiver instance) {
    AutoDownloadReceiver_MembersInjector.injectKioskRepository(instance, kioskRepository());
    AutoDownloadReceiver_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNull(coreComponent.authManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Only the four base activity fields, in the same order as for the version activity.
   */
  private DebugSettingsActivity injectDebugSettingsActivity(DebugSettingsActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  private DynamicArticleActivity injectDynamicArticleActivity(DynamicArticleActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  private ImageGalleryActivity injectImageGalleryActivity(ImageGalleryActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  /**
   * Each activity helper calls getAudioRepository separately, so two activities injected by this
   * component never share an AudioRepository.
   */
  private GridActivity injectGridActivity(GridActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  private RssDetailActivity injectRssDetailActivity(RssDetailActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  private LibraryActivity injectLibraryActivity(LibraryActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  private ArticlesActivity injectArticlesActivity(ArticlesActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  private PagesOverviewActivity injectPagesOverviewActivity(PagesOverviewActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  private BookmarksActivity injectBookmarksActivity(BookmarksActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  private RssActivity injectRssActivity(RssActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  private ArchiveSearchActivity injectArchiveSearchActivity(ArchiveSearchActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  /**
   * Base activity fields only; any view model it needs comes from the shared factory.
   */
  private WebActivity injectWebActivity(WebActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  private YoutubeOverviewActivity injectYoutubeOverviewActivity(YoutubeOverviewActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  private SectionsOverviewActivity injectSectionsOverviewActivity(SectionsOverviewActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  private SpreadActivity injectSpreadActivity(SpreadActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  /**
   * After the base fields, sets a new TeaserRepository and then a second AudioRepository from a
   * separate getAudioRepository call, so it is a different instance from the one given to the base
   * injector.
   */
  private KioskActivity injectKioskActivity(KioskActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    KioskActivity_MembersInjector.injectTeaserRepository(instance, getTeaserRepository());
    KioskActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  /**
   * Base fields first, then its own injector sets another new AudioRepository, app preferences,
   * and app resources from a second call to the core.
   */
  private SplashScreenActivity injectSplashScreenActivity(SplashScreenActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    SplashScreenActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    SplashScreenActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNull(coreComponent.appPrefs(), "Cannot return null from a non-@Nullable component method"));
    SplashScreenActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Adds the auth manager after the four base activity fields.
   */
  private LoginBuyActivity injectLoginBuyActivity(LoginBuyActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    LoginBuyActivity_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNull(coreComponent.authManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Base fields only; its DynamicActivityViewModel is created through the shared factory's map.
   */
  private DynamicActivity injectDynamicActivity(DynamicActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  /**
   * Holds the one required input until build; builder() is the only way to get an instance.
   */
  public static final class Builder {
    private CoreComponent coreComponent;

    private Builder() {
    }

    /**
     * Rejects null at once with NullPointerException; calling it again replaces the previously
     * stored core.
     */
    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    /**
     * Throws IllegalStateException naming CoreComponent if coreComponent(...) was never called.
     * Each call returns a new component with its own providers and its own cached listener and
     * factory.
     */
    public GenericComponent build() {
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerGenericComponent(coreComponent);
    }
  }

  /**
   * Adapts one core getter to a Provider. Each get calls the core again and throws
   * NullPointerException on null. The classes below follow the same pattern for the other core
   * getters.
   */
  private static class com_velrotor_reader_base_di_CoreComponent_appResources implements Provider<AppResources> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_appResources(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AppResources get() {
      return Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Adapter behind audioPlayerHelperProvider, feeding three view model factories.
   */
  private static class com_velrotor_reader_base_di_CoreComponent_audioPlayerHelper implements Provider<AudioPlayerHelper> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_audioPlayerHelper(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AudioPlayerHelper get() {
      return Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Adapter behind audioPlayerManagerProvider.
   */
  private static class com_velrotor_reader_base_di_CoreComponent_audioPlayerManager implements Provider<AudioPlayerManager> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_audioPlayerManager(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AudioPlayerManager get() {
      return Preconditions.checkNotNull(coreComponent.audioPlayerManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Backs authManagerProvider; it calls the core's authManager method.
   */
  private static class com_velrotor_reader_base_di_CoreComponent_authManager implements Provider<AuthenticateManager> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_authManager(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AuthenticateManager get() {
      return Preconditions.checkNotNull(coreComponent.authManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Adapter for user preferences, used by the login view model factory.
   */
  private static class com_velrotor_reader_base_di_CoreComponent_userPrefs implements Provider<UserPreferences> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_userPrefs(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public UserPreferences get() {
      return Preconditions.checkNotNull(coreComponent.userPrefs(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Adapter for the navigator, used by the player UI and podcast card view models.
   */
  private static class com_velrotor_reader_base_di_CoreComponent_navigator implements Provider<Navigator> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_navigator(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public Navigator get() {
      return Preconditions.checkNotNull(coreComponent.navigator(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Adapter for audio preferences, an audio repository input.
   */
  private static class com_velrotor_reader_base_di_CoreComponent_audioPrefs implements Provider<AudioPreferences> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_audioPrefs(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AudioPreferences get() {
      return Preconditions.checkNotNull(coreComponent.audioPrefs(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Adapter for the cache API, an audio repository input.
   */
  private static class com_velrotor_reader_base_di_CoreComponent_cacheApi implements Provider<CacheApi> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_cacheApi(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public CacheApi get() {
      return Preconditions.checkNotNull(coreComponent.cacheApi(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Adapter for the content API, which reaches the Provider graph only through the teaser
   * repository.
   */
  private static class com_velrotor_reader_base_di_CoreComponent_contentApi implements Provider<ContentApi> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_contentApi(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public ContentApi get() {
      return Preconditions.checkNotNull(coreComponent.contentApi(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Adapter for the podcast DAO helper, an audio repository input.
   */
  private static class com_velrotor_reader_base_di_CoreComponent_podcastDaoHelper implements Provider<PodcastDaoHelper> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_podcastDaoHelper(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public PodcastDaoHelper get() {
      return Preconditions.checkNotNull(coreComponent.podcastDaoHelper(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Adapter for the database helper, the input shared by both repository factories.
   */
  private static class com_velrotor_reader_base_di_CoreComponent_databaseHelper implements Provider<DatabaseHelper> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_databaseHelper(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public DatabaseHelper get() {
      return Preconditions.checkNotNull(coreComponent.databaseHelper(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
