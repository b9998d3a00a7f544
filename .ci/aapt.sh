#!/usr/bin/env bash
# Unpacks the AARs Maven copied, makes R with Debian's aapt and points Robolectric at the app's
# manifest and resources. Run by Maven in generate-sources (pom.xml).
set -e
T=target
rm -rf $T/aapt-res $T/generated-sources/r $T/aars
mkdir -p $T/aapt-res $T/generated-sources/r $T/test-classes/com/android/tools $T/classes $T/aars
for f in $T/aar-files/*.aar; do
    n=$(basename $f .aar)
    unzip -q -o $f -d $T/aars/$n
    if [ -f $T/aars/$n/classes.jar ]; then unzip -q -o $T/aars/$n/classes.jar -d $T/classes -x 'META-INF/*' 2>/dev/null || true; fi
done
S=""; PK="com.dalterex.app.core"
for d in $T/aars/*/; do
    n=$(basename $d)
    # The old support library is there for Glide 3's classes; its resources clash with androidx's.
    case $n in support-*) continue;; esac
    if [ -d $d/res ]; then cp -r $d/res $T/aapt-res/$n; S="$S -S $T/aapt-res/$n"; fi
    p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
    if [ -n "$p" ]; then PK="$PK:$p"; fi
done
# Debian's aapt (v1) reads neither <id name=.../> nor android:lStar.
grep -rlE '<id name=|android:lStar' $T/aapt-res | xargs -r sed -i -E -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d'
# R lives in com.dalterex.app; the application id, version code and name are BuildConfig's.
APP_ID=$(grep -o 'APPLICATION_ID = "[^"]*"' src/main/java/com/dalterex/app/BuildConfig.java | cut -d'"' -f2)
V_CODE=$(grep -o 'VERSION_CODE = [0-9]*' src/main/java/com/dalterex/app/BuildConfig.java | cut -d' ' -f3)
V_NAME=$(grep -o 'VERSION_NAME = "[^"]*"' src/main/java/com/dalterex/app/BuildConfig.java | cut -d'"' -f2)
sed "s/package=\"com.dalterex.app\"/package=\"$APP_ID\"/" src/main/AndroidManifest.xml > $T/AndroidManifest.xml
# The music the video editor offers (R.array.video_filter_music_path) is bundled with the app but
# not in the repo: the media script makes a tone under each name, packaged with src/main/assets.
rm -rf $T/assets
mkdir -p $T/assets
cp -r src/main/assets/. $T/assets/
bash stubs/media/make-media.sh music $T/assets/music $(sed -n '/name="video_filter_music_path"/,/<\/string-array>/s#.*<item>\(.\+\)</item>.*#\1#p' src/main/res/values/arrays.xml)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A $T/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
    --rename-manifest-package $APP_ID --version-code $V_CODE --version-name $V_NAME --extra-packages $PK
cat > $T/test-classes/com/android/tools/test_config.properties <<E2
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dalterex.app
E2
