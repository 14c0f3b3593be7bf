/*
 * Caches the app configuration in each instance, loading it lazily from the repository's local
 * store.
 */
package se.synenia.media.reader.activity;

import se.synenia.domain.model.AppConfig;
import se.synenia.media.reader.utils.RepositoryFactory;

@Deprecated
public class PersistentData {
	private AppConfig mAppConfig = null;

	public static PersistentData newInstance() {
		return new PersistentData();
	}

	public AppConfig getAppConfig() {
		if (mAppConfig == null) {
			mAppConfig = RepositoryFactory.INSTANCE.obtainRepo().locallyStoredAppConfiguration();
			// When nothing is stored, the missing-config handler runs. If it returns, null comes
			// back, and the next call tries the store again.
			if (mAppConfig == null) {
				SyneniaReaderApplication.handleMissingAppConfig();
			}
		}
		return mAppConfig;
	}

	public boolean hasAppConfig() {
		return mAppConfig != null;
	}

	public void setAppConfig(AppConfig appConfig) {
		mAppConfig = appConfig;
	}
}
