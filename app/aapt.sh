#!/usr/bin/env bash
# Runs Debian's aapt over the app's manifest and res/ and the res/ of the served AARs:
# writes R.java (com.ns.arief and the library packages whose classes use R), packs the
# resource apk that Robolectric's binary resource mode reads, and names both in
# test_config.properties, as an Android build does.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
src=$(cd "$app/../src/main" && pwd)
aars=$(cd "$app/../android-libs/target/aars" && pwd)
out=$app/target
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$out/generated-sources/r" "$out/generated-test-resources/com/android/tools"
args=(-S "$src/res")
packages=()
for aar in "$aars"/*/; do
  [ -d "$aar/res" ] && args+=(-S "$aar/res")
  if [ -s "$aar/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
assets=()
[ -d "$src/assets" ] && assets=(-A "$src/assets")

aapt package -f -m --auto-add-overlay \
  -M "$src/AndroidManifest.xml" "${args[@]}" "${assets[@]}" \
  -I "$framework" \
  -J "$out/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$out/resources.ap_"

{
  echo "android_merged_manifest=$src/AndroidManifest.xml"
  echo "android_resource_apk=$out/resources.ap_"
  [ -d "$src/assets" ] && echo "android_merged_assets=$src/assets"
  echo "android_custom_package=com.ns.arief"
} > "$out/generated-test-resources/com/android/tools/test_config.properties"
