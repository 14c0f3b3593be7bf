/*
 * Wires and holds the app's core object graph. Callers get it from builder(), set the Application,
 * and call build(), which creates fresh CoreModule, CoreNetworkModule and CoreAudioModule objects
 * and passes them to the constructor; initialize then links every provider in dependency order.
 * Most providers are wrapped in DoubleCheck, so each yields one lazily created instance shared for
 * the life of this component. The repositories and AudioPlayerUIViewModel are left unwrapped and
 * are built anew on each request. The accessor methods hand out graph objects, and the inject
 * methods fill fields of services, receivers and sheets that Android creates itself.
 */
package com.velrotor.reader.base.di;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.DataSource;
import com.squareup.moshi.Moshi;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioPlayerHelper_Factory;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.AudioRepository_Factory;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel_Factory;
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService;
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService_MembersInjector;
import com.velrotor.reader.base.audio.download.AudioDownloadService;
import com.velrotor.reader.base.audio.download.AudioDownloadService_MembersInjector;
import com.velrotor.reader.base.audio.download.AudioDownloadTracker;
import com.velrotor.reader.base.audio.download.AudioDownloadTracker_Factory;
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet;
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet_MembersInjector;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel_Factory;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager_Factory;
import com.velrotor.reader.base.audio.utils.AudioStreamingService;
import com.velrotor.reader.base.audio.utils.AudioStreamingService_MembersInjector;
import com.velrotor.reader.base.authenticate.AuthenticateApi;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.authenticate.AuthenticateManager_Factory;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper_Factory;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.di.factory.ViewModelFactory_Factory;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.AutoDownloadReceiver;
import com.velrotor.reader.base.network.AutoDownloadReceiver_MembersInjector;
import com.velrotor.reader.base.network.DownloadJobService;
import com.velrotor.reader.base.network.DownloadJobService_MembersInjector;
import com.velrotor.reader.base.network.DownloadService;
import com.velrotor.reader.base.network.DownloadService_MembersInjector;
import com.velrotor.reader.base.network.api.CacheApi;
import com.velrotor.reader.base.network.api.ContentApi;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.network.repository.KioskRepository_Factory;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.network.repository.TeaserRepository_Factory;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.AudioPreferences;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.utilities.android.VolatileResources;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Each field below is assigned once in initialize and never reassigned, so every accessor and
 * inject method relies on initialize having run, which the constructor guarantees.
 */
public final class DaggerCoreComponent implements CoreComponent {
  /**
   * Kept apart from applicationProvider so application() returns it directly without going through
   * a provider.
   */
  private final Application application;

  private Provider<Application> applicationProvider;

  private Provider<VolatileResources> provideVolatileResourcesProvider;

  private Provider<AppResources> provideAppResourcesProvider;

  private Provider<Cache> provideAudioCacheProvider;

  private Provider<DatabaseProvider> provideAudioDatabaseProvider;

  private Provider<OkHttpClient> getAudioHttpClientProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<UserPreferences> provideUserPreferencesProvider;

  private Provider<DataSource.Factory> provideDefaultDataSourceFactoryProvider;

  private Provider<AudioPreferences> provideAudioPreferencesProvider;

  private Provider<DatabaseHelper> provideDatabaseHelperProvider;

  private Provider<VelrotorDatabase> provideRoomDatabaseProvider;

  private Provider<Storage> provideStorageProvider;

  private Provider<PodcastDaoHelper> podcastDaoHelperProvider;

  private Provider<Moshi.Builder> provideMoshiBuilderProvider;

  private Provider<AppPrefs> provideAppPrefProvider;

  private Provider<ContentApi> provideContentApiProvider;

  private Provider<Retrofit.Builder> provideRetrofitBaseProvider;

  private Provider<TeaserRepository> teaserRepositoryProvider;

  private Provider<CacheApi> provideCacheApiProvider;

  private Provider<AudioRepository> audioRepositoryProvider;

  private Provider<DownloadManager> provideAudioDownloadManagerProvider;

  private Provider<AudioDownloadTracker> audioDownloadTrackerProvider;

  private Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private Provider<AuthenticateApi> provideAuthenticateApiProvider;

  private Provider<KioskRepository> kioskRepositoryProvider;

  private Provider<Navigator> provideNavigatorProvider;

  private Provider<AuthenticateManager> authenticateManagerProvider;

  private Provider<AudioPlayerManager> audioPlayerManagerProvider;

  private Provider<AudioPlayerUIViewModel> audioPlayerUIViewModelProvider;

  private Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>> mapOfClassOfAndProviderOfBaseViewModelOfProvider;

  private Provider<ViewModelFactory> viewModelFactoryProvider;

  /**
   * Private, so instances come only from Builder.build, which has already checked that an
   * Application was supplied.
   */
  private DaggerCoreComponent(CoreModule coreModuleParam,
      CoreNetworkModule coreNetworkModuleParam, CoreAudioModule coreAudioModuleParam,
      Application applicationParam) {
    this.application = applicationParam;
    // Must run before any accessor is used, since every provider field is null until initialize
    // assigns it.
    initialize(coreModuleParam, coreNetworkModuleParam, coreAudioModuleParam, applicationParam);
  }

  public static CoreComponent.Builder builder() {
    return new DaggerCoreComponent.Builder();
  }

  /**
   * Builds a new AudioRepository on each call, with a new TeaserRepository inside it from
   * getTeaserRepository. It pulls the shared database helper, podcast DAO helper, resources, cache
   * API and audio preferences from their cached providers.
   */
  private AudioRepository getAudioRepository() {
    return new AudioRepository(provideDatabaseHelperProvider.get(), podcastDaoHelperProvider.get(), provideAppResourcesProvider.get(), getTeaserRepository(), provideCacheApiProvider.get(), provideAudioPreferencesProvider.get());
  }

  /**
   * Unscoped like audioRepositoryProvider: each call yields a separate KioskRepository and a
   * separate TeaserRepository, while ContentApi, DatabaseHelper and AppResources are the shared
   * instances.
   */
  private KioskRepository getKioskRepository() {
    return new KioskRepository(provideContentApiProvider.get(), provideDatabaseHelperProvider.get(), getTeaserRepository(), provideAppResourcesProvider.get());
  }

  /**
   * Called from both repository getters, so each of those repositories gets its own
   * TeaserRepository rather than a shared one.
   */
  private TeaserRepository getTeaserRepository() {
    return new TeaserRepository(provideContentApiProvider.get(), provideAppResourcesProvider.get(), provideDatabaseHelperProvider.get());
  }

  /**
   * The unchecked warning covers the raw Class and Provider casts used to build the ViewModel map.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final CoreModule coreModuleParam,
      final CoreNetworkModule coreNetworkModuleParam, final CoreAudioModule coreAudioModuleParam,
      final Application applicationParam) {
    // Factories capture the provider objects passed to create, so each field must be assigned
    // before any later line passes it on. For example, moving the cache line above the audio
    // database line would hand a null provider to the cache factory.
    this.applicationProvider = InstanceFactory.create(applicationParam);
    // DoubleCheck creates the value on the first get and returns that same object on every later
    // get, including calls from different threads.
    this.provideVolatileResourcesProvider = DoubleCheck.provider(CoreModule_ProvideVolatileResourcesFactory.create(coreModuleParam, applicationProvider));
    this.provideAppResourcesProvider = DoubleCheck.provider(CoreModule_ProvideAppResourcesFactory.create(coreModuleParam, applicationProvider, provideVolatileResourcesProvider));
    this.provideAudioDatabaseProvider = DoubleCheck.provider(CoreAudioModule_ProvideAudioDatabaseProviderFactory.create(coreAudioModuleParam, applicationProvider));
    // Takes the same database provider instance as the download manager, so the cache and the
    // download index share one audio database.
    this.provideAudioCacheProvider = DoubleCheck.provider(CoreAudioModule_ProvideAudioCacheFactory.create(coreAudioModuleParam, provideAppResourcesProvider, provideAudioDatabaseProvider));
    this.provideOkHttpClientProvider = DoubleCheck.provider(CoreNetworkModule_ProvideOkHttpClientFactory.create(coreNetworkModuleParam));
    this.provideUserPreferencesProvider = DoubleCheck.provider(CoreModule_ProvideUserPreferencesFactory.create(coreModuleParam));
    // The audio client is built from the shared OkHttpClient and the user preferences, so it
    // exists only after both of those providers are set.
    this.getAudioHttpClientProvider = DoubleCheck.provider(CoreAudioModule_GetAudioHttpClientFactory.create(coreAudioModuleParam, provideOkHttpClientProvider, provideUserPreferencesProvider));
    this.provideDefaultDataSourceFactoryProvider = DoubleCheck.provider(CoreAudioModule_ProvideDefaultDataSourceFactoryFactory.create(coreAudioModuleParam, applicationProvider, getAudioHttpClientProvider));
    this.provideAudioPreferencesProvider = DoubleCheck.provider(CoreModule_ProvideAudioPreferencesFactory.create(coreModuleParam, applicationProvider));
    this.provideDatabaseHelperProvider = DoubleCheck.provider(CoreModule_ProvideDatabaseHelperFactory.create(coreModuleParam));
    this.provideRoomDatabaseProvider = DoubleCheck.provider(CoreModule_ProvideRoomDatabaseFactory.create(coreModuleParam, applicationProvider));
    this.provideStorageProvider = DoubleCheck.provider(CoreModule_ProvideStorageFactory.create(coreModuleParam));
    // PodcastDaoHelper receives the same Cache instance as the player helper and the download
    // manager.
    this.podcastDaoHelperProvider = DoubleCheck.provider(PodcastDaoHelper_Factory.create(provideRoomDatabaseProvider, provideAudioPreferencesProvider, provideStorageProvider, provideAudioCacheProvider));
    this.provideMoshiBuilderProvider = DoubleCheck.provider(CoreModule_ProvideMoshiBuilderFactory.create(coreModuleParam));
    this.provideAppPrefProvider = DoubleCheck.provider(CoreModule_ProvideAppPrefFactory.create(coreModuleParam));
    // The one Retrofit.Builder is shared by ContentApi, CacheApi and AuthenticateApi, so those
    // three are each built from this same builder.
    this.provideRetrofitBaseProvider = DoubleCheck.provider(CoreNetworkModule_ProvideRetrofitBaseFactory.create(coreNetworkModuleParam, provideOkHttpClientProvider, provideAppResourcesProvider, provideMoshiBuilderProvider, provideAppPrefProvider));
    this.provideContentApiProvider = DoubleCheck.provider(CoreNetworkModule_ProvideContentApiFactory.create(coreNetworkModuleParam, provideRetrofitBaseProvider, provideAppResourcesProvider));
    // Not wrapped in DoubleCheck, so each get on this provider makes a new TeaserRepository.
    this.teaserRepositoryProvider = TeaserRepository_Factory.create(provideContentApiProvider, provideAppResourcesProvider, provideDatabaseHelperProvider);
    this.provideCacheApiProvider = DoubleCheck.provider(CoreNetworkModule_ProvideCacheApiFactory.create(coreNetworkModuleParam, provideRetrofitBaseProvider, provideAppResourcesProvider));
    // Also unscoped. Each get returns a new AudioRepository, but AudioPlayerHelper and
    // AudioPlayerManager are cached, so each of them keeps the one AudioRepository it received
    // when first created.
    this.audioRepositoryProvider = AudioRepository_Factory.create(provideDatabaseHelperProvider, podcastDaoHelperProvider, provideAppResourcesProvider, teaserRepositoryProvider, provideCacheApiProvider, provideAudioPreferencesProvider);
    // Uses the same cache and data source factory as playback, so downloaded audio is written to
    // the cache the player reads from.
    this.provideAudioDownloadManagerProvider = DoubleCheck.provider(CoreAudioModule_ProvideAudioDownloadManagerFactory.create(coreAudioModuleParam, applicationProvider, provideAudioDatabaseProvider, provideAudioCacheProvider, provideDefaultDataSourceFactoryProvider));
    this.audioDownloadTrackerProvider = DoubleCheck.provider(AudioDownloadTracker_Factory.create(provideAudioDownloadManagerProvider));
    this.audioPlayerHelperProvider = DoubleCheck.provider(AudioPlayerHelper_Factory.create(provideAudioCacheProvider, provideDefaultDataSourceFactoryProvider, applicationProvider, provideAudioPreferencesProvider, audioRepositoryProvider, audioDownloadTrackerProvider, provideRoomDatabaseProvider));
    this.provideAuthenticateApiProvider = DoubleCheck.provider(CoreNetworkModule_ProvideAuthenticateApiFactory.create(coreNetworkModuleParam, provideRetrofitBaseProvider, provideAppResourcesProvider));
    this.kioskRepositoryProvider = KioskRepository_Factory.create(provideContentApiProvider, provideDatabaseHelperProvider, teaserRepositoryProvider, provideAppResourcesProvider);
    this.provideNavigatorProvider = DoubleCheck.provider(CoreModule_ProvideNavigatorFactory.create(coreModuleParam, applicationProvider));
    // Asking for AuthenticateManager first creates a chain of objects: AuthenticateApi, then the
    // Retrofit builder, OkHttpClient, AppResources, VolatileResources and the Application
    // instance, plus a new KioskRepository.
    this.authenticateManagerProvider = DoubleCheck.provider(AuthenticateManager_Factory.create(provideAuthenticateApiProvider, kioskRepositoryProvider, provideNavigatorProvider, provideUserPreferencesProvider, provideAppResourcesProvider));
    // Takes eight providers, several of them shared, so the manager sees the same helper, download
    // tracker, database and preferences as the rest of the graph.
    this.audioPlayerManagerProvider = DoubleCheck.provider(AudioPlayerManager_Factory.create(authenticateManagerProvider, audioPlayerHelperProvider, audioRepositoryProvider, kioskRepositoryProvider, provideRoomDatabaseProvider, podcastDaoHelperProvider, provideAudioPreferencesProvider, audioDownloadTrackerProvider));
    // Unscoped, so each ViewModel request through the factory gets a new AudioPlayerUIViewModel.
    this.audioPlayerUIViewModelProvider = AudioPlayerUIViewModel_Factory.create(audioRepositoryProvider, audioPlayerHelperProvider, provideNavigatorProvider);
    // The map stores providers rather than ViewModels, so nothing is built until the factory asks
    // for a class. The raw casts let a Provider of a concrete ViewModel sit under the value type
    // Provider<BaseViewModel<?>>. FloatingAudioPlayerViewModel is created with no arguments from
    // this component.
    this.mapOfClassOfAndProviderOfBaseViewModelOfProvider = MapProviderFactory.<Class<? extends ViewModel>, BaseViewModel<?>>builder(2).put((Class) AudioPlayerUIViewModel.class, (Provider) ((Provider) audioPlayerUIViewModelProvider)).put((Class) FloatingAudioPlayerViewModel.class, (Provider) ((Provider) FloatingAudioPlayerViewModel_Factory.create())).build();
    // SingleCheck caches the factory after the first get but does not lock, so concurrent first
    // calls may each build one before a single instance is kept.
    this.viewModelFactoryProvider = SingleCheck.provider(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfBaseViewModelOfProvider));
  }

  @Override
  public Application application() {
    return application;
  }

  @Override
  public AppResources appResources() {
    // Returns the shared AppResources; on the first call it also creates VolatileResources from
    // the Application.
    return provideAppResourcesProvider.get();
  }

  @Override
  public AuthenticateManager authManager() {
    // Returns the one AuthenticateManager; see initialize for what its first creation builds.
    return authenticateManagerProvider.get();
  }

  @Override
  public VolatileResources volatileResources() {
    return provideVolatileResourcesProvider.get();
  }

  @Override
  public DatabaseHelper databaseHelper() {
    return provideDatabaseHelperProvider.get();
  }

  @Override
  public PodcastDaoHelper podcastDaoHelper() {
    return podcastDaoHelperProvider.get();
  }

  @Override
  public AppPrefs appPrefs() {
    return provideAppPrefProvider.get();
  }

  @Override
  public Cache cache() {
    // Returns the audio cache shared with the player helper, the DAO helper and the download
    // manager.
    return provideAudioCacheProvider.get();
  }

  @Override
  public AudioPlayerHelper audioPlayerHelper() {
    return audioPlayerHelperProvider.get();
  }

  @Override
  public AudioPlayerManager audioPlayerManager() {
    return audioPlayerManagerProvider.get();
  }

  @Override
  public CacheApi cacheApi() {
    return provideCacheApiProvider.get();
  }

  @Override
  public ContentApi contentApi() {
    return provideContentApiProvider.get();
  }

  @Override
  public ViewModelProvider.Factory viewModelFactory() {
    // Returns the SingleCheck-cached factory backed by the two-entry ViewModel map.
    return viewModelFactoryProvider.get();
  }

  @Override
  public UserPreferences userPrefs() {
    return provideUserPreferencesProvider.get();
  }

  @Override
  public AudioPreferences audioPrefs() {
    return provideAudioPreferencesProvider.get();
  }

  @Override
  public Navigator navigator() {
    return provideNavigatorProvider.get();
  }

  @Override
  public Retrofit.Builder retrofitBuilder() {
    // Callers receive the same builder instance that the three API providers were made from.
    return provideRetrofitBaseProvider.get();
  }

  /**
   * No members are injected into the Application here; the call has no effect.
   */
  @Override
  public void inject(Application application) {
  }

  @Override
  public void inject(AudioPlayerUIBottomSheet target) {
    // The returned instance is discarded; only the field assignments matter.
    injectAudioPlayerUIBottomSheet(target);
  }

  @Override
  public void inject(DownloadService service) {
    injectDownloadService(service);
  }

  @Override
  public void inject(AutoDownloadReceiver receiver) {
    injectAutoDownloadReceiver(receiver);
  }

  @Override
  public void inject(DownloadJobService service) {
    injectDownloadJobService(service);
  }

  @Override
  public void inject(AudioDownloadService service) {
    injectAudioDownloadService(service);
  }

  @Override
  public void inject(AudioStreamingService service) {
    injectAudioStreamingService(service);
  }

  @Override
  public void inject(AudioDownloadQueueService service) {
    injectAudioDownloadQueueService(service);
  }

  /**
   * Assigns the audio player helper first, then AppResources. Both are shared instances.
   */
  private AudioPlayerUIBottomSheet injectAudioPlayerUIBottomSheet(AudioPlayerUIBottomSheet instance) {
    AudioPlayerUIBottomSheet_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    AudioPlayerUIBottomSheet_MembersInjector.injectResources(instance, provideAppResourcesProvider.get());
    return instance;
  }

  private DownloadService injectDownloadService(DownloadService instance) {
    DownloadService_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider.get());
    return instance;
  }

  private AutoDownloadReceiver injectAutoDownloadReceiver(AutoDownloadReceiver instance) {
    // Each injected receiver gets its own KioskRepository, while the AuthenticateManager is the
    // shared one.
    AutoDownloadReceiver_MembersInjector.injectKioskRepository(instance, getKioskRepository());
    AutoDownloadReceiver_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider.get());
    return instance;
  }

  private DownloadJobService injectDownloadJobService(DownloadJobService instance) {
    // Like the receiver, this service gets a fresh KioskRepository plus the shared manager and
    // resources.
    DownloadJobService_MembersInjector.injectKioskRepository(instance, getKioskRepository());
    DownloadJobService_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider.get());
    DownloadJobService_MembersInjector.injectResources(instance, provideAppResourcesProvider.get());
    return instance;
  }

  private AudioDownloadService injectAudioDownloadService(AudioDownloadService instance) {
    // The download manager given here is the same one AudioDownloadTracker wraps, so tracker state
    // reflects this service's downloads.
    AudioDownloadService_MembersInjector.injectAudioDownloadManager(instance, provideAudioDownloadManagerProvider.get());
    AudioDownloadService_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    // A new AudioRepository per injected service; it is not the instance held by
    // AudioPlayerHelper.
    AudioDownloadService_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  private AudioStreamingService injectAudioStreamingService(AudioStreamingService instance) {
    AudioStreamingService_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    AudioStreamingService_MembersInjector.injectNavigator(instance, provideNavigatorProvider.get());
    // As in the download service, this repository is separate from the one inside the shared
    // helper.
    AudioStreamingService_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  private AudioDownloadQueueService injectAudioDownloadQueueService(AudioDownloadQueueService instance) {
    // Receives the shared Room database, the same instance used by the DAO helper and the player
    // manager.
    AudioDownloadQueueService_MembersInjector.injectVelrotorDatabase(instance, provideRoomDatabaseProvider.get());
    AudioDownloadQueueService_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  /**
   * Holds only the Application; the three modules are created inside build.
   */
  private static final class Builder implements CoreComponent.Builder {
    private Application application;

    @Override
    public CoreComponent build() {
      // Throws IllegalStateException when application was never set, so a component without an
      // Application cannot be built.
      Preconditions.checkBuilderRequirement(application, Application.class);
      // Each build call makes new module objects and a new component, so two builds give two
      // independent graphs with separate cached instances.
      return new DaggerCoreComponent(new CoreModule(), new CoreNetworkModule(), new CoreAudioModule(), application);
    }

    @Override
    public Builder application(Application application) {
      // Rejects null at once with a NullPointerException instead of failing later in build.
      Preconditions.checkNotNull(application);
      this.application = (Application) application;
      // Returns this builder so calls can be chained before build.
      return this;
    }
  }
}
