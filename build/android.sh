#!/usr/bin/env bash
# Prepares what the Android build tools would: unpacks the AARs that the dependency plugin
# copied to target/aar, puts their classes where javac and the tests find them, and has
# Debian's aapt compile src/main/res with the AARs' resources into R and a resource package
# that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
framework_res="$1"
target=target
rm -rf "$target/aar/unpacked" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$target"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/unpacked/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$target/aar/main/$name.aar" ]; then
        unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
        if [ -d "$dir/res" ]; then
            # Debian's aapt takes no <id name="x"/> in values; the <item> form is the same id.
            find "$dir/res" -name '*.xml' -path '*values*' -exec \
                sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' {} +
            res_args+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    else
        unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/test-classes"
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -I "$framework_res" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
# The first commit keeps its own R for this package.
rm -rf "$target/generated-sources/r/androidx/lifecycle/viewmodel/ktx"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.selrafen.bitcoinmap
PROPS
