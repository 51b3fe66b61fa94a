#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar onto the class path, makes R for the app and the
# libraries with Debian's aapt, and tells Robolectric where the manifest and the resources are.
set -e
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-x" "$t/gen" && mkdir -p "$t/aar-x" "$t/gen" "$t/classes" "$t/test-classes/com/android/tools"
res=()
for aar in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
# What aapt v1 can't read in the libraries' resources.
find "$t/aar-x" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
find "$t/aar-x" -path '*/res/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.core:androidx.drawerlayout:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.navigation:androidx.navigation.common:androidx.navigation.fragment:androidx.navigation.ui:androidx.recyclerview:androidx.savedstate:androidx.transition:androidx.viewpager2:com.google.android.material \
  -J "$t/gen" -F "$t/resources.ap_"
javac -nowarn -encoding UTF-8 -d "$t/classes" $(find "$t/gen" -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.smartgpsclient.maxtracker\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
