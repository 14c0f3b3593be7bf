/*
 * Wires the objects needed to inject a SPiDLoginFragment, taking most of them from a CoreComponent
 * and SpidPreferences from a SpidModule. Builder collects both and supplies a default SpidModule,
 * and the private constructor runs initialize once. initialize chains Provider objects so that
 * repositories, two view models and a single ViewModelFactory are built only when requested.
 * inject then writes five values into the fragment through the static setters of
 * SPiDLoginFragment_MembersInjector and BaseFragment_MembersInjector. Core values are fetched from
 * the CoreComponent on each request, and a null from any of them fails with a
 * NullPointerException.
 */
package com.velrotor.reader.spid.di;

import androidx.lifecycle.ViewModel;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.AudioRepository_Factory;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel_Factory;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel_Factory;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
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
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel;
import com.velrotor.reader.spid.SPiDLoginFragment;
import com.velrotor.reader.spid.SPiDLoginFragment_MembersInjector;

import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import java.util.Map;

public final class DaggerSpidComponent implements SpidComponent {
  /**
   * Kept because inject reads appResources, userPrefs and authManager straight from it, not
   * through the provider fields.
   */
  private final CoreComponent coreComponent;

  /**
   * Its provideSpidPreferences method is called again on every inject, through
   * SpidModule_ProvideSpidPreferencesFactory.
   */
  private final SpidModule spidModule;

  private Provider<Navigator> navigatorProvider;

  private Provider<ViewModelFactory> viewModelFactoryProvider;

  private Provider<DatabaseHelper> databaseHelperProvider;

  private Provider<PodcastDaoHelper> podcastDaoHelperProvider;

  private Provider<TeaserRepository> teaserRepositoryProvider;

  private Provider<AppResources> appResourcesProvider;

  private Provider<ContentApi> contentApiProvider;

  private Provider<AudioPlayerUIViewModel> audioPlayerUIViewModelProvider;

  private Provider<AudioRepository> audioRepositoryProvider;

  private Provider<CacheApi> cacheApiProvider;

  private Provider<AudioPreferences> audioPrefsProvider;

  private Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  /**
   * Yields a map from each view model class to a Provider of that view model, not to built
   * instances; ViewModelFactory_Factory receives this provider.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>> mapOfClassOfAndProviderOfBaseViewModelOfProvider;

  /**
   * Private, so instances come only from Builder.build, which has already checked that
   * coreComponent is set.
   */
  private DaggerSpidComponent(SpidModule spidModuleParam, CoreComponent coreComponentParam) {
    this.coreComponent = coreComponentParam;
    this.spidModule = spidModuleParam;

    initialize(spidModuleParam, coreComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters because each create call captures the current value of the provider fields
   * passed to it, so every field must be assigned before a later line uses it. Moving the
   * TeaserRepository line above the contentApi assignment, for example, would hand that factory a
   * null provider. No dependency is built here; only provider chains are assembled.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final SpidModule spidModuleParam, final CoreComponent coreComponentParam) {
    this.databaseHelperProvider = new com_velrotor_reader_base_di_CoreComponent_databaseHelper(coreComponentParam);
    this.podcastDaoHelperProvider = new com_velrotor_reader_base_di_CoreComponent_podcastDaoHelper(coreComponentParam);
    this.appResourcesProvider = new com_velrotor_reader_base_di_CoreComponent_appResources(coreComponentParam);
    this.contentApiProvider = new com_velrotor_reader_base_di_CoreComponent_contentApi(coreComponentParam);
    this.teaserRepositoryProvider = TeaserRepository_Factory.create(contentApiProvider, appResourcesProvider, databaseHelperProvider);
    this.cacheApiProvider = new com_velrotor_reader_base_di_CoreComponent_cacheApi(coreComponentParam);
    this.audioPrefsProvider = new com_velrotor_reader_base_di_CoreComponent_audioPrefs(coreComponentParam);
    this.audioRepositoryProvider = AudioRepository_Factory.create(databaseHelperProvider, podcastDaoHelperProvider, appResourcesProvider, teaserRepositoryProvider, cacheApiProvider, audioPrefsProvider);
    this.audioPlayerHelperProvider = new com_velrotor_reader_base_di_CoreComponent_audioPlayerHelper(coreComponentParam);
    this.navigatorProvider = new com_velrotor_reader_base_di_CoreComponent_navigator(coreComponentParam);
    this.audioPlayerUIViewModelProvider = AudioPlayerUIViewModel_Factory.create(audioRepositoryProvider, audioPlayerHelperProvider, navigatorProvider);
    // Registers two entries, matching the capacity of 2 passed to builder. The raw Provider casts
    // are needed because Java generics are invariant: a Provider<AudioPlayerUIViewModel> is not a
    // Provider<BaseViewModel<?>>. The resulting unchecked warning is why initialize suppresses
    // them. FloatingAudioPlayerViewModel_Factory.create takes no providers here.
    this.mapOfClassOfAndProviderOfBaseViewModelOfProvider = MapProviderFactory.<Class<? extends ViewModel>, BaseViewModel<?>>builder(2).put(AudioPlayerUIViewModel.class, (Provider) audioPlayerUIViewModelProvider).put(FloatingAudioPlayerViewModel.class, (Provider) FloatingAudioPlayerViewModel_Factory.create()).build();
    // SingleCheck memoizes the first ViewModelFactory it gets, so every fragment injected by this
    // component shares one factory; the view model providers in the map are not wrapped this way.
    this.viewModelFactoryProvider = SingleCheck.provider(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfBaseViewModelOfProvider));
  }

  @Override
  public void inject(SPiDLoginFragment fragment) {
    injectSPiDLoginFragment(fragment);
  }

  /**
   * Follows the same order as SPiDLoginFragment_MembersInjector.injectMembers. It takes
   * AppResources, UserPreferences and AuthenticateManager directly from coreComponent, each behind
   * a null check, and the ViewModelFactory from the memoized provider. It returns the same
   * instance it was given.
   */
  private SPiDLoginFragment injectSPiDLoginFragment(SPiDLoginFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, this.viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(this.coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    SPiDLoginFragment_MembersInjector.injectSpidPreferences(instance, SpidModule_ProvideSpidPreferencesFactory.provideSpidPreferences(this.spidModule));
    SPiDLoginFragment_MembersInjector.injectUserPreferences(instance, Preconditions.checkNotNull(this.coreComponent.userPrefs(), "Cannot return null from a non-@Nullable component method"));
    SPiDLoginFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNull(this.coreComponent.authManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  public static final class Builder {
    private SpidModule spidModule;

    private CoreComponent coreComponent;

    private Builder() {
    }

    /**
     * Rejects null at once, so a missing module can only come from never calling this setter.
     */
    public Builder spidModule(SpidModule spidModule) {
      this.spidModule = Preconditions.checkNotNull(spidModule);
      return this;
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    /**
     * A missing SpidModule is replaced by a new default one. A missing CoreComponent makes
     * checkBuilderRequirement throw, since nothing here can create one.
     */
    public SpidComponent build() {
      if (spidModule == null) {
        this.spidModule = new SpidModule();
      }
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerSpidComponent(spidModule, coreComponent);
    }
  }

  /**
   * Each nested class of this form adapts one CoreComponent accessor to a Provider. It calls
   * through on every get with no caching and rejects null with a NullPointerException carrying the
   * message shown.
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
}
