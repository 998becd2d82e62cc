#!/bin/sh
# Android resources for a plain-Maven build (run by exec-maven-plugin in generate-sources).
#   $1 = project dir, $2 = target dir; the aar files are already in $2/aar/ (maven-dependency-plugin).
# Unpacks every aar, puts its classes on the classpath (target/classes), merges all res/ with
# Debian's aapt (API 29) into target/resources.ap_, writes R.java for the app and for every
# library package, and tells Robolectric where the apk and manifest are.
set -e
cd "$1"
T=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
rm -rf "$GEN" "$T/aar-unpacked" "$T/ids"
mkdir -p "$GEN" "$T/aar-unpacked" "$T/classes" "$T/ids/values" "$T/test-classes/com/android/tools"

RES="-S src/main/res"   # first -S wins: the app's own res overrides the libraries'
PKGS=""
for aar in "$T"/aar/*.aar; do
  d=$T/aar-unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # aar res is written for aapt2; rewrite the aapt2-only forms that aapt 1 rejects:
    #   <id name="x"/>                      -> <item type="id" name="x"/>
    #   <attr format=".." name="android:x"/> -> <attr name="android:x"/>   (in declare-styleable)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name=|<item type="id" name=|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
    RES="$RES -S $d/res"
  fi
  # library classes use <library package>.R: generate one for each aar that has resources
  if [ -s "$d/R.txt" ]; then
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done

# aapt 1 cannot resolve @id/x used above the @+id/x that defines it: declare every @+id first
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res "$T"/aar-unpacked/*/res | sort -u |
    sed 's|@+id/\(.*\)|  <item type="id" name="\1"/>|'
  echo '</resources>'; } > "$T/ids/values/ids.xml"
RES="$RES -S $T/ids"

aapt package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml $RES -I "$FRAMEWORK" \
  -J "$GEN" -F "$T/resources.ap_" --extra-packages "${PKGS#:}"

# Robolectric (binary resources) reads this from the test classpath
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=info.syviren.tasks
PROPS
