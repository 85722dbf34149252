#!/bin/sh
# The Android Gradle plugin's part, for Maven: puts the AARs' classes on the class path and makes R
# with Debian's aapt from src/main/res and the AARs' resources. Run by exec-maven-plugin (generate-sources).
set -e
T=target
rm -rf $T/classes $T/aar $T/r
mkdir -p $T/classes/com/android/tools $T/r $T/aar
S=""
P=""
for a in $T/aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $T/classes
    done
    [ -d "$d/res" ] || continue
    # aapt v1 spellings of what aapt2 also reads
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
        -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item type="dimen" name="\1">\2</item>#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    S="$S -S $d/res"
    [ -s "$d/R.txt" ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
    -I $T/android-all-14.jar -F $T/resources.ap_ -J $T/r --extra-packages "${P#:}"
javac -nowarn -d $T/classes $(find $T/r -name '*.java')
# Where Robolectric finds the app's resources and manifest
cat > $T/classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.tormerio.nctfakevideocall
EOF
