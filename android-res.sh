#!/usr/bin/env bash
# Build step run by Maven (pom.xml) after the AARs are copied to target/aar: puts each AAR's classes
# in target/classes, compiles the app's resources with the AARs' through Debian's aapt into R and
# target/resources.ap_, and tells Robolectric where that file and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/target"
res=()
mkdir -p classes generated-sources/r test-classes/com/android/tools
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && unzip -qo "../$(basename "$aar")" classes.jar 'res/*' > /dev/null 2>&1 || true)
  if [ -f "$dir/classes.jar" ]; then (cd classes && unzip -qo "../$dir/classes.jar"); fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.v7.cardview:com.google.android.gms \
  -J generated-sources/r -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/resources.ap_" \
  "$(cd .. && pwd)/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
