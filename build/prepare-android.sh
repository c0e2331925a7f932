#!/usr/bin/env bash
# generate-sources step: puts the AARs' classes on the class paths, compiles the resources with
# Debian's aapt v1 (R classes into target/generated-sources/aapt) and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/aapt
APK=$T/aapt/resources.ap_
X=$T/aar/x
mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/aapt/assets"

# Unpack each AAR once: classes.jar and libs/*.jar into target/classes (test-only AARs into target/test-classes).
for aar in "$T"/aar/all/*.aar; do
  n=$(basename "$aar" .aar)
  if [ -f "$T/aar/main/$n.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  mark=$out/META-INF/aar/$n
  [ -f "$mark" ] && [ -d "$X/$n" ] && continue
  rm -rf "${X:?}/$n"; unzip -qo "$aar" -d "$X/$n"
  for j in "$X/$n"/classes.jar "$X/$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  # aapt v1 knows neither android:lStar (framework-res is API 29) nor aapt2's <id name="x"/>.
  if [ -d "$X/$n/res" ]; then
    find "$X/$n/res" -name '*.xml' -exec sed -i -e '/<attr name="android:lStar"/d' \
      -e 's/ android:lStar="[^"]*"//g' -e 's/<id name=/<item type="id" name=/g' {} +
  fi
  mkdir -p "$(dirname "$mark")"; touch "$mark"
done

# Resources: the app's res first, then every main AAR's res and assets; R classes for the app and each AAR package.
if [ ! -f "$APK" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml "$T/aar/main" -newer "$APK" | head -1)" ]; then
  args=() pkgs=()
  for aar in "$T"/aar/main/*.aar; do
    d=$X/$(basename "$aar" .aar)
    [ -d "$d/res" ] && args+=(-S "$d/res")
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/aapt/assets/"
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
  rm -rf "$GEN"; mkdir -p "$GEN"
  # The merged manifest (used only by the tests) adds what ui-test-manifest adds to a debug build:
  # ComponentActivity, for createComposeRule().
  sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
    src/main/AndroidManifest.xml > "$T/aapt/AndroidManifest.xml"
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$T/aapt/AndroidManifest.xml" \
    -S src/main/res "${args[@]}" -A "$T/aapt/assets" -I "$FW" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$GEN" -F "$APK.tmp"
  # The hand-written com/belmetix/app/R.java keeps its ids (pinned by res/values/public.xml).
  rm -f "$GEN/com/belmetix/app/R.java"
  # androidx.core reads ColorStateListItem_android_lStar: alias it to lStar's index.
  grep -rl 'ColorStateListItem_lStar' "$GEN" | xargs -r sed -i \
    's/^\(\s*public static \(final \)\?int ColorStateListItem_\)lStar\s*=\s*\([0-9]*\);/&\n\1android_lStar=\3;/'
  mv "$APK.tmp" "$APK"
fi

# Robolectric reads this from the test class path.
cfg=$T/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$T/aapt/AndroidManifest.xml
android_merged_assets=$T/aapt/assets
android_custom_package=com.belmetix.app
PROPS
