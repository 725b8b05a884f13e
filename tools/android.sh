#!/usr/bin/env bash
# Build step of pom.xml (generate-sources): hides from the API 25 jar the hidden framework methods
# that clash with the app's own (tools/api25.py), unpacks the AARs that Maven copied to target/aar and
# target/aar-test, puts their classes where javac and the tests see them, links the app's resources
# with theirs through Debian's aapt into R classes and target/resources.ap_, and tells Robolectric
# where that resource package, the manifest and the assets are.
set -euo pipefail
target=$(cd "$1" && pwd)
base=$(dirname "$target")
framework=/usr/share/android-framework-res/framework-res.apk
unpacked="$target/aar-unpacked"
# javac only looks at the classes named in pom.xml; the rest of the app compiles through the source
# path, so the app's classes are made anew on every build; the tests' too, since they hold R's ids.
rm -rf "$target/classes" "$target/test-classes"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

api="$target/android-api/android-api-25.jar"
if [ ! -f "$api.hidden" ]; then
    python3 "$base/tools/api25.py" "$api"
    touch "$api.hidden"
fi

res_args=()
packages=()
unpack() { # aar file, folder its classes go to (none for an apklib, whose libs/ the POM names)
    local aar=$1 classes=$2 dir
    dir="$unpacked/$(basename "$aar" | sed 's/\.[a-z]*$//')"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    if [ -n "$classes" ]; then
        if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes"; fi
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}
for aar in "$target"/aar/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/classes"; done
# An apklib holds its library's sources: they compile with the app.
mkdir -p "$target/generated-sources/apklib"
for apklib in "$target"/aar/*.apklib; do
    [ -f "$apklib" ] || continue
    unpack "$apklib" ""
    cp -r "$unpacked/$(basename "$apklib" .apklib)/src/." "$target/generated-sources/apklib/"
done
for aar in "$target"/aar-test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done

# Packages of the tree whose code uses a bare R of its own.
packages+=(com.fennono.zssrichtexteditor com.evvirio.soft.react.calendarslide com.evvirio.soft.react.coordinatorswipe)

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -I "$framework" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.evvirio.bpm.app
PROPS
