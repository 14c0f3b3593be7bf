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

import dagger.internal.f_2;
import dagger.internal.g_2;
import dagger.internal.h_2;

import g.a.a;

import java.util.Map;

public final class DaggerSpidComponent implements SpidComponent {
  private final CoreComponent coreComponent;

  private final SpidModule spidModule;

  private a<Navigator> navigatorProvider;

  private a<ViewModelFactory> viewModelFactoryProvider;

  private a<DatabaseHelper> databaseHelperProvider;

  private a<PodcastDaoHelper> podcastDaoHelperProvider;

  private a<TeaserRepository> teaserRepositoryProvider;

  private a<AppResources> appResourcesProvider;

  private a<ContentApi> contentApiProvider;

  private a<AudioPlayerUIViewModel> audioPlayerUIViewModelProvider;

  private a<AudioRepository> audioRepositoryProvider;

  private a<CacheApi> cacheApiProvider;

  private a<AudioPreferences> audioPrefsProvider;

  private a<AudioPlayerHelper> audioPlayerHelperProvider;

  private a<Map<Class<? extends ViewModel>, a<BaseViewModel<?>>>> mapOfClassOfAndProviderOfBaseViewModelOfProvider;

  private DaggerSpidComponent(SpidModule spidModuleParam, CoreComponent coreComponentParam) {
    this.coreComponent = coreComponentParam;
    this.spidModule = spidModuleParam;

    initialize(spidModuleParam, coreComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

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
    this.mapOfClassOfAndProviderOfBaseViewModelOfProvider = f_2.<Class<? extends ViewModel>, a<BaseViewModel<?>>>a(2).a_5(AudioPlayerUIViewModel.class, (a) audioPlayerUIViewModelProvider).a_5(FloatingAudioPlayerViewModel.class, (a) FloatingAudioPlayerViewModel_Factory.create()).a();
    this.viewModelFactoryProvider = h_2.a(ViewModelFactory_Factory.create((a) mapOfClassOfAndProviderOfBaseViewModelOfProvider));
  }

  @Override
  public void inject(SPiDLoginFragment fragment) {
    injectSPiDLoginFragment(fragment);
  }

  private SPiDLoginFragment injectSPiDLoginFragment(SPiDLoginFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, this.viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, g_2.a(this.coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    SPiDLoginFragment_MembersInjector.injectSpidPreferences(instance, SpidModule_ProvideSpidPreferencesFactory.provideSpidPreferences(this.spidModule));
    SPiDLoginFragment_MembersInjector.injectUserPreferences(instance, g_2.a(this.coreComponent.userPrefs(), "Cannot return null from a non-@Nullable component method"));
    SPiDLoginFragment_MembersInjector.injectAuthenticateManager(instance, g_2.a(this.coreComponent.authManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  public static final class Builder {
    private SpidModule spidModule;

    private CoreComponent coreComponent;

    private Builder() {
    }

    public Builder spidModule(SpidModule spidModule) {
      this.spidModule = g_2.a(spidModule);
      return this;
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = g_2.a(coreComponent);
      return this;
    }

    public SpidComponent build() {
      if (spidModule == null) {
        this.spidModule = new SpidModule();
      }
      g_2.a(coreComponent, CoreComponent.class);
      return new DaggerSpidComponent(spidModule, coreComponent);
    }
  }

  private static class com_velrotor_reader_base_di_CoreComponent_databaseHelper implements a<DatabaseHelper> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_databaseHelper(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public DatabaseHelper get() {
      return g_2.a(coreComponent.databaseHelper(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class com_velrotor_reader_base_di_CoreComponent_navigator implements a<Navigator> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_navigator(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public Navigator get() {
      return g_2.a(coreComponent.navigator(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class com_velrotor_reader_base_di_CoreComponent_audioPlayerHelper implements a<AudioPlayerHelper> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_audioPlayerHelper(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AudioPlayerHelper get() {
      return g_2.a(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class com_velrotor_reader_base_di_CoreComponent_contentApi implements a<ContentApi> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_contentApi(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public ContentApi get() {
      return g_2.a(coreComponent.contentApi(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class com_velrotor_reader_base_di_CoreComponent_podcastDaoHelper implements a<PodcastDaoHelper> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_podcastDaoHelper(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public PodcastDaoHelper get() {
      return g_2.a(coreComponent.podcastDaoHelper(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class com_velrotor_reader_base_di_CoreComponent_audioPrefs implements a<AudioPreferences> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_audioPrefs(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AudioPreferences get() {
      return g_2.a(coreComponent.audioPrefs(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class com_velrotor_reader_base_di_CoreComponent_appResources implements a<AppResources> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_appResources(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AppResources get() {
      return g_2.a(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class com_velrotor_reader_base_di_CoreComponent_cacheApi implements a<CacheApi> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_cacheApi(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public CacheApi get() {
      return g_2.a(coreComponent.cacheApi(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
