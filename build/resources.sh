#!/usr/bin/env bash
# Puts the AARs' classes into the output folder and links the app's resources with theirs:
# aapt writes R for the app and for each library package, and the resource APK that Robolectric reads.
set -euo pipefail
out=$1; aars=$out/aar; cd "$(dirname "$0")/.."
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
if [ ! -f "$out/classes/.aars" ]; then
  for dir in "$aars"/*/; do
    unzip -qo "$dir"*.aar -d "$dir"
    unzip -qo "$dir/classes.jar" -d "$out/classes"
  done
  # Debian's aapt reads no <id/> tag: the same ids as <item type="id"/>.
  sed -i 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|' "$aars"/*/res/values/values.xml
  # API 29's framework has no android:lStar (API 31): core's colour lists get an attr of their own
  # under the same R name, so its classes find ColorStateListItem_android_lStar.
  sed -i 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|' "$aars/core/res/values/values.xml"
  touch "$out/classes/.aars"
fi
res=(-S src/main/res); pkgs=()
for lib in appcompat appcompat-resources core activity fragment lifecycle-runtime lifecycle-viewmodel savedstate \
           emoji2 emoji2-views-helper startup-runtime customview coordinatorlayout recyclerview zxing-android-embedded; do
  [ -d "$aars/$lib/res" ] && res+=(-S "$aars/$lib/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aars/$lib/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --min-sdk-version 24 -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/${out#$PWD/}/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.selvino.fp_vpn_pro
PROPS
