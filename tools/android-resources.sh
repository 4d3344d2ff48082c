#!/bin/sh
# Build step run by pom.xml before compiling: puts the classes of the AARs that Maven
# copied to target/aars on the class path (target/classes), runs Debian's aapt2 over
# src/main/res and the AARs' resources to make the R classes and resources.ap_, and
# writes the config through which Robolectric finds them.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
ZIPS=""
for aar in $T/aars/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  mkdir -p "$d" && (cd "$d" && unzip -qo "$OLDPWD/$aar")
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*')
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$d/res.zip"
    ZIPS="$ZIPS -R $d/res.zip"
  fi
done
aapt2 compile --dir src/main/res -o $T/aar-x/app-res.zip
# aapt2, unlike aapt 1, keeps the given ids of anim (0x7f01) and attr (0x7f04) that public.xml pins
aapt2 link --auto-add-overlay --manifest src/main/AndroidManifest.xml $ZIPS -R $T/aar-x/app-res.zip \
  -A src/main/assets \
  --extra-packages androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate \
  -I /usr/share/android-framework-res/framework-res.apk \
  --java $T/generated-sources/r -o $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<CFG
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zallavan.sdk.demo
CFG
