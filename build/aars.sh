#!/bin/bash
# Puts the AARs' classes on the class path and makes R with Debian's aapt:
# unpacks each AAR's classes.jar (the test-only AARs' into target/test-classes) (and libs/*.jar) into target/classes, links src/main/res with the
# AARs' res against framework-res.apk, writes R.java for the app and each AAR package, the
# resource apk, and Robolectric's test_config.properties that points at them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-res
mkdir -p $T/classes $T/generated-sources/r $T/aars
res=() pkgs=()
for f in $T/aar-files/*.aar; do
  d=$T/aars/$(basename "$f" .aar)
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
done
for aar in $T/aars/*/; do
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
  if [ -d "$aar"res ]; then
    # aapt 1 reads <item type="id"> and no format on android: attributes
    r=$T/aar-res/$(basename "$aar")
    mkdir -p "$r"; cp -r "$aar"res/. "$r"
    find "$r" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    # and it wants @+id where a layout names an id before defining it
    find "$r" -name '*.xml' -not -path '*values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$r")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)
  [ -n "$pkg" ] && [ -d "$aar"res ] && pkgs+=("$pkg")
done
# AARs that only the tests use (Robolectric's androidx.test): classes only, on the test class path
mkdir -p $T/test-classes
for f in $T/aar-files-test/*.aar; do
  [ -f "$T/aar-files/$(basename "$f")" ] && continue
  unzip -p "$f" classes.jar > $T/test-aar.jar && unzip -qo $T/test-aar.jar -d $T/test-classes
done
rm -f $T/test-aar.jar
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$extra" \
  -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dorvano.client
PROPS
