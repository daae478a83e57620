#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs, writes their R classes (build/GenR.java),
# compiles the app's res/ with Debian's aapt (R of de.lanribex.faro_mak and de.lanribex.beacon.basis) and
# writes the Robolectric test config.  Usage: build/prepare.sh <build-dir> <framework-res.apk> <android-all.jar>
set -euo pipefail
B=$1 FW=$2 ANDROID=$3
mkdir -p "$B/aar" "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r"
unpack() { # $1 = aar folder, $2 = classes folder
  for a in "$B/aars/$1"/*.aar; do
    [ -e "$a" ] || continue
    n=$(basename "$a" .aar) d="$B/aar/$n"
    if [ ! -f "$d/.done" ]; then
      mkdir -p "$d" && unzip -qo "$a" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$2"
      for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$2"; done
      touch "$d/.done"
    fi
  done
}
unpack main "$B/classes"
for a in "$B/aars/test"/*.aar; do [ -e "$B/aars/main/$(basename "$a")" ] || { mkdir -p "$B/aars/testonly"; cp -u "$a" "$B/aars/testonly/"; }; done
unpack testonly "$B/test-classes"
if [ "$(ls "$B/aar")" != "$(cat "$B/generated-sources/aar-r.done" 2>/dev/null)" ]; then
  java -cp "$ANDROID" build/GenR.java "$B"/aar/* -out "$B/generated-sources/r"
  ls "$B/aar" > "$B/generated-sources/aar-r.done"
fi
mkdir -p src/main/res src/main/assets
aapt package -f -m --auto-add-overlay -J "$B/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
  -A src/main/assets -I "$FW" -F "$B/app.ap_" --extra-packages de.lanribex.beacon.basis > "$B/aapt.log" 2>&1 \
  || { cat "$B/aapt.log" >&2; echo "aapt failed: $B/aapt.log" >&2; exit 1; }
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$B/app.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_merged_assets=$(realpath src/main/assets)
android_custom_package=de.lanribex.faro_mak
PROPS
