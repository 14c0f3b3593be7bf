/*
 * Supplies the audio screens' activities and fragments with their dependencies, taking every base
 * object from a CoreComponent and building repositories and view models on top of it. A Builder
 * receives the CoreComponent, and the constructor then wires a graph of Provider objects once, in
 * initialize. Each inject method pushes values into the target's fields through member injectors.
 * View models are looked up by class in a map of providers, wrapped in a single ViewModelFactory
 * that is cached after its first use. Repositories are built fresh on every injection, and every
 * core object read from the CoreComponent is checked for null.
 */
package com.velrotor.reader.audio.universe.di;

import androidx.lifecycle.ViewModel;

import com.velrotor.reader.audio.universe.AudioUniverseActivity;
import com.velrotor.reader.audio.universe.AudioUniverseActivity_MembersInjector;
import com.velrotor.reader.audio.universe.AudioUniverseFragment;
import com.velrotor.reader.audio.universe.AudioUniverseViewModel;
import com.velrotor.reader.audio.universe.AudioUniverseViewModel_Factory;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewFragment;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewViewModel;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewViewModel_Factory;
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity;
import com.velrotor.reader.audio.universe.queue.AudioQueueFragment;
import com.velrotor.reader.audio.universe.queue.AudioQueueFragment_MembersInjector;
import com.velrotor.reader.audio.universe.queue.AudioQueueViewModel;
import com.velrotor.reader.audio.universe.queue.AudioQueueViewModel_Factory;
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
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.di.factory.ViewModelFactory_Factory;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.api.CacheApi;
import com.velrotor.reader.base.network.api.ContentApi;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.network.repository.TeaserRepository_Factory;
import com.velrotor.reader.base.preferences.AudioPreferences;
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel;

import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import java.util.Map;

/**
 * Unchecked and raw-type warnings are silenced because the view-model map in initialize stores
 * differently typed providers through raw Provider casts.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerAudioComponent implements AudioComponent {
  // Kept beyond initialize because the inject methods and getAudioRepository read core objects
  // directly from it on each call, not only through the provider fields.
  private final CoreComponent coreComponent;

  private Provider<DatabaseHelper> databaseHelperProvider;

  private Provider<PodcastDaoHelper> podcastDaoHelperProvider;

  private Provider<AppResources> appResourcesProvider;

  private Provider<ContentApi> contentApiProvider;

  private Provider<TeaserRepository> teaserRepositoryProvider;

  private Provider<CacheApi> cacheApiProvider;

  private Provider<AudioPreferences> audioPrefsProvider;

  // Not wrapped in SingleCheck, unlike viewModelFactoryProvider, so nothing in this class caches
  // what it returns; it is shared by the view-model factories that need a repository.
  private Provider<AudioRepository> audioRepositoryProvider;

  private Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private Provider<Navigator> navigatorProvider;

  private Provider<AudioPlayerUIViewModel> audioPlayerUIViewModelProvider;

  private Provider<AudioUniverseViewModel> audioUniverseViewModelProvider;

  private Provider<AudioPlayerManager> audioPlayerManagerProvider;

  private Provider<PodcastOverviewViewModel> podcastOverviewViewModelProvider;

  private Provider<AudioQueueViewModel> audioQueueViewModelProvider;

  // Keys are view-model classes and values are their providers, widened to
  // Provider<BaseViewModel<?>> so a single factory can serve all five view models.
  private Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>> viewModelProvidersMap;

  // Wrapped in SingleCheck, so every inject call on this component instance gets the same
  // ViewModelFactory after the first get().
  private Provider<ViewModelFactory> viewModelFactoryProvider;

  // Private so that only Builder.build creates instances, and only after it has checked
  // coreComponent. initialize must finish here because every inject method calls
  // viewModelFactoryProvider.get().
  private DaggerAudioComponent(CoreComponent coreComponent) {
    this.coreComponent = coreComponent;
    initialize(coreComponent);
  }

  public static Builder builder() {
    return new Builder();
  }

  // Calls the AudioRepository constructor directly instead of going through
  // audioRepositoryProvider, so each call yields a new repository with its own new
  // TeaserRepository. The argument order must match the constructor's parameter order: database,
  // podcast DAO, resources, teasers, cache API, preferences.
  private AudioRepository getAudioRepository() {
    return new AudioRepository(Preconditions.checkNotNull(coreComponent.databaseHelper(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(coreComponent.podcastDaoHelper(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"), getTeaserRepository(), Preconditions.checkNotNull(coreComponent.cacheApi(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(coreComponent.audioPrefs(), "Cannot return null from a non-@Nullable component method"));
  }

  // Builds a TeaserRepository from the content API, resources and database helper. It is called
  // only from getAudioRepository, so each teaser repository belongs to exactly one audio
  // repository.
  private TeaserRepository getTeaserRepository() {
    return new TeaserRepository(Preconditions.checkNotNull(coreComponent.contentApi(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(coreComponent.databaseHelper(), "Cannot return null from a non-@Nullable component method"));
  }

  private void initialize(final CoreComponent coreComponent) {
    this.databaseHelperProvider = new DatabaseHelperProvider(coreComponent);
    this.podcastDaoHelperProvider = new PodcastDaoHelperProvider(coreComponent);
    this.appResourcesProvider = new AppResourcesProvider(coreComponent);
    this.contentApiProvider = new ContentApiProvider(coreComponent);
    this.teaserRepositoryProvider = TeaserRepository_Factory.create(contentApiProvider, appResourcesProvider, databaseHelperProvider);
    this.cacheApiProvider = new CacheApiProvider(coreComponent);
    this.audioPrefsProvider = new AudioPreferencesProvider(coreComponent);
    // Must come after teaserRepositoryProvider and audioPrefsProvider are set, because both are
    // passed into this factory.
    this.audioRepositoryProvider = AudioRepository_Factory.create(databaseHelperProvider, podcastDaoHelperProvider, appResourcesProvider, teaserRepositoryProvider, cacheApiProvider, audioPrefsProvider);
    this.audioPlayerHelperProvider = new AudioPlayerHelperProvider(coreComponent);
    this.navigatorProvider = new NavigatorProvider(coreComponent);
    // AudioPlayerUIViewModel draws on the repository, the player helper and the navigator; the
    // view-model factories that follow reuse the same provider fields, so they share one wiring of
    // core objects.
    this.audioPlayerUIViewModelProvider = AudioPlayerUIViewModel_Factory.create(audioRepositoryProvider, audioPlayerHelperProvider, navigatorProvider);
    this.audioUniverseViewModelProvider = AudioUniverseViewModel_Factory.create(audioRepositoryProvider, audioPrefsProvider, appResourcesProvider, navigatorProvider);
    // Set up only here, just before the two view models that use it, which is enough to keep the
    // order constraint described above.
    this.audioPlayerManagerProvider = new AudioPlayerManagerProvider(coreComponent);
    this.podcastOverviewViewModelProvider = PodcastOverviewViewModel_Factory.create(appResourcesProvider, audioPlayerManagerProvider, audioPlayerHelperProvider, podcastDaoHelperProvider, navigatorProvider);
    this.audioQueueViewModelProvider = AudioQueueViewModel_Factory.create(appResourcesProvider, audioPrefsProvider, audioRepositoryProvider, audioPlayerHelperProvider, audioPlayerManagerProvider);
    // The builder is sized for 5, matching the five put calls. FloatingAudioPlayerViewModel's
    // factory takes no dependencies, so it is created inline with no field. The raw (Provider)
    // casts let each specifically typed provider fit the map's BaseViewModel<?> value type. A view
    // model left out of this map cannot be supplied by the ViewModelFactory.
    this.viewModelProvidersMap = MapProviderFactory.<Class<? extends ViewModel>, BaseViewModel<?>>builder(5).put(AudioPlayerUIViewModel.class, (Provider) audioPlayerUIViewModelProvider).put(FloatingAudioPlayerViewModel.class, (Provider) FloatingAudioPlayerViewModel_Factory.create()).put(AudioUniverseViewModel.class, (Provider) audioUniverseViewModelProvider).put(PodcastOverviewViewModel.class, (Provider) podcastOverviewViewModelProvider).put(AudioQueueViewModel.class, (Provider) audioQueueViewModelProvider).build();
    // Must run last, because it captures viewModelProvidersMap, which in turn needs all the
    // view-model providers above.
    this.viewModelFactoryProvider = SingleCheck.provider(ViewModelFactory_Factory.create(viewModelProvidersMap));
  }

  // Each public inject override only hands the target to its private inject method, which returns
  // the same instance.
  @Override
  public void inject(AudioUniverseActivity activity) {
    injectAudioUniverseActivity(activity);
  }

  @Override
  public void inject(PodcastOverviewActivity activity) {
    injectPodcastOverviewActivity(activity);
  }

  @Override
  public void inject(AudioQueueActivity activity) {
    injectAudioQueueActivity(activity);
  }

  @Override
  public void inject(AudioUniverseFragment audioUniverseFragment) {
    injectAudioUniverseFragment(audioUniverseFragment);
  }

  @Override
  public void inject(PodcastOverviewFragment podcastOverviewFragment) {
    injectPodcastOverviewFragment(podcastOverviewFragment);
  }

  @Override
  public void inject(AudioQueueFragment fragment) {
    injectAudioQueueFragment(fragment);
  }

  // The base activity fields are set first, then the activity's own navigator. The factory is the
  // shared cached one, while getAudioRepository gives this activity its own new repository.
  private AudioUniverseActivity injectAudioUniverseActivity(AudioUniverseActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    AudioUniverseActivity_MembersInjector.injectNavigator(instance, Preconditions.checkNotNull(coreComponent.navigator(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  // Same base fields as the universe activity, but with no navigator, since only the base activity
  // members are injected.
  private PodcastOverviewActivity injectPodcastOverviewActivity(PodcastOverviewActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  // Identical to the podcast overview activity. Each queue activity still gets a separate
  // AudioRepository instance.
  private AudioQueueActivity injectAudioQueueActivity(AudioQueueActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    return instance;
  }

  // Fragments get only the shared view-model factory and the app resources, not the player helper
  // or the repository that activities receive.
  private AudioUniverseFragment injectAudioUniverseFragment(AudioUniverseFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  // Same two fields as the universe fragment, with nothing specific to the overview fragment.
  private PodcastOverviewFragment injectPodcastOverviewFragment(PodcastOverviewFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  // Besides the base fragment fields, the queue fragment receives a repository and a player
  // helper. Its repository is a new instance, separate from the one its hosting AudioQueueActivity
  // received.
  private AudioQueueFragment injectAudioQueueFragment(AudioQueueFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    AudioQueueFragment_MembersInjector.injectAudioRepository(instance, getAudioRepository());
    AudioQueueFragment_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  // Collects the one required dependency. It can be obtained only through
  // DaggerAudioComponent.builder(), because the constructor is private.
  public static final class Builder {
    private CoreComponent coreComponent;

    private Builder() {
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      // Fails right away with a NullPointerException if passed null, instead of deferring the
      // failure to build().
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public AudioComponent build() {
      // Throws IllegalStateException if coreComponent(...) was never called, so a component can
      // never exist without its CoreComponent.
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerAudioComponent(coreComponent);
    }
  }

  // Adapts CoreComponent.databaseHelper() to a Provider for the factories. Each get() asks the
  // CoreComponent again and caches nothing here, and a null result throws a NullPointerException.
  private static class DatabaseHelperProvider implements Provider<DatabaseHelper> {
    private final CoreComponent coreComponent;

    DatabaseHelperProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public DatabaseHelper get() {
      return Preconditions.checkNotNull(coreComponent.databaseHelper(), "Cannot return null from a non-@Nullable component method");
    }
  }

  // Supplies the podcast DAO helper to AudioRepository_Factory and
  // PodcastOverviewViewModel_Factory, fetching it from the CoreComponent on every get().
  private static class PodcastDaoHelperProvider implements Provider<PodcastDaoHelper> {
    private final CoreComponent coreComponent;

    PodcastDaoHelperProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public PodcastDaoHelper get() {
      return Preconditions.checkNotNull(coreComponent.podcastDaoHelper(), "Cannot return null from a non-@Nullable component method");
    }
  }

  // The most widely shared provider, passed to the teaser, repository, universe, overview and
  // queue factories. Any of them fails with a NullPointerException if the CoreComponent returns
  // null.
  private static class AppResourcesProvider implements Provider<AppResources> {
    private final CoreComponent coreComponent;

    AppResourcesProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AppResources get() {
      return Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method");
    }
  }

  // Used only by TeaserRepository_Factory, so it is read whenever that factory builds a teaser
  // repository.
  private static class ContentApiProvider implements Provider<ContentApi> {
    private final CoreComponent coreComponent;

    ContentApiProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public ContentApi get() {
      return Preconditions.checkNotNull(coreComponent.contentApi(), "Cannot return null from a non-@Nullable component method");
    }
  }

  // Feeds only AudioRepository_Factory, and delegates to CoreComponent.cacheApi() on each get().
  private static class CacheApiProvider implements Provider<CacheApi> {
    private final CoreComponent coreComponent;

    CacheApiProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public CacheApi get() {
      return Preconditions.checkNotNull(coreComponent.cacheApi(), "Cannot return null from a non-@Nullable component method");
    }
  }

  // Read by the audio repository, universe and queue factories. Like the other adapters, it does
  // not cache, so any caching depends on how the CoreComponent supplies the value.
  private static class AudioPreferencesProvider implements Provider<AudioPreferences> {
    private final CoreComponent coreComponent;

    AudioPreferencesProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AudioPreferences get() {
      return Preconditions.checkNotNull(coreComponent.audioPrefs(), "Cannot return null from a non-@Nullable component method");
    }
  }

  // Passed to the player UI, overview and queue view-model factories. The inject methods bypass it
  // and call coreComponent.audioPlayerHelper() directly.
  private static class AudioPlayerHelperProvider implements Provider<AudioPlayerHelper> {
    private final CoreComponent coreComponent;

    AudioPlayerHelperProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AudioPlayerHelper get() {
      return Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method");
    }
  }

  // Used by the player UI, universe and overview view-model factories, while AudioUniverseActivity
  // gets its navigator straight from the CoreComponent.
  private static class NavigatorProvider implements Provider<Navigator> {
    private final CoreComponent coreComponent;

    NavigatorProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public Navigator get() {
      return Preconditions.checkNotNull(coreComponent.navigator(), "Cannot return null from a non-@Nullable component method");
    }
  }

  // Needed only by the overview and queue view models, and set up in initialize just before their
  // factories; get() rejects a null result from the CoreComponent.
  private static class AudioPlayerManagerProvider implements Provider<AudioPlayerManager> {
    private final CoreComponent coreComponent;

    AudioPlayerManagerProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AudioPlayerManager get() {
      return Preconditions.checkNotNull(coreComponent.audioPlayerManager(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
