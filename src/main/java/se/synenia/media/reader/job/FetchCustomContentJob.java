/*
 * Fetches the custom strings through the shared repository as a background job, but only when the
 * device reports an internet connection; a request that does not indicate success is only logged,
 * and `onRun` returns false either way.
 */
package se.synenia.media.reader.job;

import se.synenia.media.reader.utils.ConnectivityUtils;
import se.synenia.media.reader.utils.RepositoryFactory;

import timber.log.Timber;

public class FetchCustomContentJob extends Job {

    private final static String TAG = "FetchCustomContentJob";

    public FetchCustomContentJob() {
    }

    private void fetchCustomContent() {
        // Without a connection the job returns quietly, without logging.
        if (!ConnectivityUtils.isConnectedToInternet()) {
            return;
        }
        if (!RepositoryFactory.INSTANCE.obtainRepo().requestCustomStrings().indicatesSuccess()) {
            Timber.tag(TAG).e("Could not fetch the custom strings");
        }
    }

    @Override
    public boolean onRun() throws Throwable {
        fetchCustomContent();
        return false;
    }
}
