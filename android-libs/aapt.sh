#!/bin/bash
# Merges the classes of the unpacked AARs into target/classes and runs Debian's aapt over the app's
# resources and the libraries' res/: R.java for the app and each library, and resources.ap_.
set -e
target=$1 manifest=$2 appres=$3
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aars"
resargs=() packages=()
for f in "$target"/aar-files/*.aar; do
    d="$target/aars/$(basename "$f" .aar)"
    [ -d "$d" ] || unzip -qo "$f" -d "$d"
done
for aar in "$target"/aars/*/; do
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF'
    for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF'; done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        resargs+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --non-constant-id --auto-add-overlay -J "$target/generated-sources/r" -M "$manifest" -S "$appres" "${resargs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F "$target/resources.ap_"
# Where Robolectric finds the app's manifest and resources.
mkdir -p "$target/classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=android.gpswox.com.gpswoxclientv3\n' \
    "$manifest" "$target/resources.ap_" > "$target/classes/com/android/tools/test_config.properties"
