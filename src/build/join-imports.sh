#!/usr/bin/env bash
# Points the imports of classes that stand under two names at the one class that is built.
# Run on files as they move from src/pending/java to src/main/java: bash src/build/join-imports.sh FILE...
sed -i \
  -e 's/com\.velrotor\.reader\.base\.utils\.L\b/com.velrotor.reader.utilities.L/' \
  -e 's/com\.velrotor\.reader\.base\.network\.URLHelper\b/com.velrotor.reader.model.network.URLHelper/' \
  -e 's/com\.velrotor\.reader\.base\.utils\.DateHelper\b/com.velrotor.reader.utilities.DateHelper/' \
  -e 's/com\.velrotor\.reader\.base\.preferences\.ReaderPreferenceUtilities\b/com.velrotor.reader.activityhelper.ReaderPreferenceUtilities/' \
  -e 's/com\.velrotor\.reader\.base\.utils\.VolatileResources\b/com.velrotor.reader.utilities.android.VolatileResources/' \
  -e 's/com\.velrotor\.reader\.base\.model\.\(AbstractCatalogData\|FullRSS\|Article\|RSSItem\|Image\|Spread\|Section\|AdSource\|Provisional\)\b/com.velrotor.reader.model.content.\1/' \
  -e 's/com\.velrotor\.reader\.base\.model\.SearchResult\b/com.velrotor.reader.model.content.search.SearchResult/' \
  -e 's/com\.velrotor\.reader\.base\.model\.templatepackage\.TemplateManifest\b/com.velrotor.reader.model.content.templatepackage.TemplateManifest/' \
  -e 's/com\.velrotor\.reader\.base\.utils\.\(Screen\|StringHelper\|NetworksUtility\|DebugPrefsUtil\)\b/com.velrotor.reader.utilities.\1/' \
  -e 's/com\.velrotor\.reader\.base\.tracking\.\(TrackingUtilities\|AbstractTracker\)\b/com.velrotor.reader.utilities.\1/' \
  -e 's/com\.velrotor\.reader\.base\.utils\.storage\.Storage\b/com.velrotor.reader.utilities.storage.Storage/' \
  -e 's/com\.velrotor\.reader\.base\.exception\.InvalidConfigurationException\b/com.velrotor.reader.exception.InvalidConfigurationException/' \
  -e 's/com\.velrotor\.reader\.base\.parser\.FullRSSParser\b/com.velrotor.reader.model.content.parsers.FullRSSParser/' \
  -e 's/com\.velrotor\.reader\.base\.utils\.android\.SystemUtil\b/com.velrotor.reader.utilities.android.SystemUtil/' \
  -e 's/com\.velrotor\.reader\.base\.utils\.notification\.NotificationHelper\b/com.velrotor.reader.utilities.android.NotificationHelper/' \
  -e 's/com\.velrotor\.reader\.base\.network\.DownloadArticleImagesTask\b/com.velrotor.reader.model.network.DownloadArticleImagesTask/' \
  -e 's/^import android\.support\.v4\.util\.LruCache/import androidx.collection.LruCache/' \
  -e 's/^import android\.support\.v4\.content\.LocalBroadcastManager/import androidx.localbroadcastmanager.content.LocalBroadcastManager/' \
  -e 's/^import android\.support\.v4\.app\.Fragment;/import androidx.fragment.app.Fragment;/' \
  -e 's/^import android\.support\.v4\.view\.ViewPager/import androidx.viewpager.widget.ViewPager/' \
  -e 's/^import android\.support\.v4\.content\.WakefulBroadcastReceiver/import androidx.legacy.content.WakefulBroadcastReceiver/' \
  -e 's/^import android\.support\.v4\.app\.NotificationCompat/import androidx.core.app.NotificationCompat/' \
  -e 's/^import android\.support\.v4\.app\.NavUtils/import androidx.core.app.NavUtils/' \
  "$@"
