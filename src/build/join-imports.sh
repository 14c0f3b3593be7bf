#!/usr/bin/env bash
# Points the imports of classes that stand under two names at the one class that is built
# (DESIGN.md: "write it once and point both sets of callers at it"). Run on files as they move
# from src/pending/java to src/main/java: bash src/build/join-imports.sh FILE...
sed -i \
  -e 's/com\.velrotor\.reader\.base\.utils\.L\b/com.velrotor.reader.utilities.L/' \
  -e 's/com\.velrotor\.reader\.base\.network\.URLHelper\b/com.velrotor.reader.model.network.URLHelper/' \
  -e 's/com\.velrotor\.reader\.base\.utils\.DateHelper\b/com.velrotor.reader.utilities.DateHelper/' \
  -e 's/com\.velrotor\.reader\.base\.preferences\.ReaderPreferenceUtilities\b/com.velrotor.reader.activityhelper.ReaderPreferenceUtilities/' \
  -e 's/com\.velrotor\.reader\.base\.utils\.VolatileResources\b/com.velrotor.reader.utilities.android.VolatileResources/' \
  -e 's/^import android\.support\.v4\.util\.LruCache/import androidx.collection.LruCache/' \
  "$@"
