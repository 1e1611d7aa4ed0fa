#!/bin/bash
# Run by Maven (generate-sources) after copy-dependencies put the AARs in target/aars.
# Unpacks each AAR, puts its classes.jar on the class path (unpacked into target/classes),
# and links the app's res with every AAR's res through Debian's aapt: R.java for the app and
# each library package into target/generated-sources/r, and the resource APK Robolectric loads.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-res $T/generated-sources/r
mkdir -p $T/aar-res $T/classes $T/generated-sources/r
res=()
packages=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-res/$name
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d $T/classes
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$extra" \
    -F $T/resources.ap_
