#!/usr/bin/env bash
# Makes the R classes and the resource apk with Debian's aapt (v1).
# $1: Maven's target folder, $2: framework-res.apk. AARs copied by maven-dependency-plugin into
# $1/aars are unpacked: their classes go to $1/classes, their res folders are handed to aapt;
# those only the tests use ($1/test-aars) go to $1/test-classes.
set -euo pipefail
target=$1; framework=$2
packages="no.norbevex.reader:com.velrotor.reader.base:se.synenia.media.reader:se.synenia.media.reader.base"
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r"
res_args=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
      # Kotlin finds a library's top-level functions through its module file
      unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || true
    done
    if [ -d "$dir/res" ]; then
      # old aapt: drop API 30+ folders, rewrite <id> tags
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
      find "$dir/res" -name '*.xml' -exec sed -i -e 's|<id name=|<item type="id" name=|g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
mkdir -p "$target/test-classes"
for aar in "$target"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  [ -e "$target/aars/$name.aar" ] && continue
  dir="$target/test-aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
