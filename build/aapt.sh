#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path (target/classes), links the app's and the
# libraries' resources with aapt into target/app.ap_, writes their R classes, and tells
# Robolectric where the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$(pwd)/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

# $1 = folder of .aar files, $2 = where their classes go
unpack() {
  for file in "$1"/*.aar; do
    aar="${file%.aar}/"
    [ -d "$aar" ] || (mkdir -p "$aar" && cd "$aar" && jar xf "$file")
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
    done
  done
  rm -rf "$2/META-INF"
}
unpack "$target/aars" "$target/classes"
[ -d "$target/test-aars" ] && unpack "$target/test-aars" "$target/test-classes"

res_args=()
packages=tv.updater
for aar in "$target"/aars/*/; do
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
    # aapt 10 links against API 29: drop android:lStar (API 31) and spell out the short <id/> form.
    find "$aar"res -name '*.xml' -path '*values*' -exec sed -i -e '/android:lStar/d' \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res_args+=(-S "$aar"res)
    packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)"
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_" --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=tv.branerex
PROPS
