#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path, and links
# src/main/res (with each AAR's res) through Debian's aapt into R.java and a resource APK for Robolectric.
set -euo pipefail
base=$1 out=$2
aars=$out/aar classes=$out/classes
mkdir -p "$classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_args=() pkgs=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  fi
  [ -s "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" 2>/dev/null || true
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
# AARs only the tests use (Robolectric's androidx.test) go on the test class path alone.
for aar in "$out"/aar-test/*.aar; do
  [ -e "$aars/$(basename "$aar")" ] && continue
  unzip -q -o -p "$aar" classes.jar > "$out/aar-test/classes.tmp.jar" 2>/dev/null &&
    unzip -q -o "$out/aar-test/classes.tmp.jar" -d "$out/test-classes" 2>/dev/null || true
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$base/src/main/AndroidManifest.xml" "$out/resources.ap_" \
  > "$out/test-classes/com/android/tools/test_config.properties"
