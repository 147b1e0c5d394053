#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AARs that
# maven-dependency-plugin copied into target/aars, puts their classes on the class path,
# links the app's and the libraries' resources with aapt2 and writes the libraries' R classes
# and Robolectric's test_config.properties.
# Usage: android.sh <project dir> <target dir>
set -euo pipefail
base=$1; target=$2
aar=$target/aar; flat=$target/flat; gen=$target/generated-sources/r
mkdir -p "$aar" "$flat" "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$target/tmp"

unpack() { # scope dir, classes dir
    for f in "$target/aars/$1"/*.aar; do
        [ -e "$f" ] || continue
        name=$(basename "$f" .aar); dir=$aar/$name
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"; unzip -qo "$f" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

links=(); packages=()
for dir in "$aar"/*/; do
    name=$(basename "$dir")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        [ -e "$flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$flat/$name.zip"
        links+=(-R "$flat/$name.zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -f "$flat/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$flat/app.zip"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$target/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
    --manifest "$base/src/main/AndroidManifest.xml" "${links[@]}" -R "$flat/app.zip" \
    --auto-add-overlay "${assets[@]}" --java "$gen" --extra-packages "$extra"
# the committed R.java is the app's R
rm -f "$gen/com/example/lingo/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.example.lingo
PROPS
