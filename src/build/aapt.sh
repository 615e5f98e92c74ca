#!/usr/bin/env bash
# Resource step of the build (run by Maven in generate-sources): unpacks the AARs, puts their classes on
# the class path, and runs Debian's aapt once over the app's res and every AAR's res. It writes the R
# classes, the resource package that Robolectric loads and its test_config.properties (which also names
# the manifest, so that the host registers the app's receivers).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/../.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # $1 = folder of .aar files, $2 = unpack folder, $3 = classes folder
  [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    dir="$2/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qo "$jar" '*.class' -d "$3" || [ $? -eq 11 ]
      done
    fi
  done
}
unpack "$target/aar-files/compile" "$target/aars" "$target/classes"
unpack "$target/aar-files/test" "$target/test-aars" "$target/test-classes"

args=(-S "$base/src/main/res")
packages=com.ralvonix.ewallet.sdk:com.ralvonix.apiclient
for dir in "$target"/aars/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${args[@]}" \
  --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"

# The app keeps its own hand-written Manifest class.
rm -f "$target/generated-sources/r/com/alrarel/app/Manifest.java"

printf "android_resource_apk=%s\nandroid_merged_manifest=%s\n" "$target/resources.ap_" "$base/src/main/AndroidManifest.xml" \
  > "$target/test-classes/com/android/tools/test_config.properties"
