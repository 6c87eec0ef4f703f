#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see pom.xml): unpacks the AARs, makes the R classes
# and the resources APK with Debian's aapt, writes Robolectric's test_config.properties, builds the
# native stand-ins of stubs/native and packs the test plugins of src/test/plugins.
# Arguments: the target folder, framework-res.apk, the JDK's home.
set -euo pipefail
target=$1 framework=$2 jdk=$3
base=$(pwd)
manifest=$base/src/main/AndroidManifest.xml

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/native"
res_args=(-S src/main/res)
packages=com.qb.ad.sdk
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes"
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages=$packages:$pkg
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M "$manifest" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

app_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
PROPS

for source in stubs/native/*.c; do
    [ -f "$source" ] || continue
    name=$(basename "$source" .c)
    gcc -shared -fPIC -O2 -pthread -Wall -I"$jdk/include" -I"$jdk/include/linux" \
        -o "$target/native/lib$name.so" "$source"
done

mkdir -p "$target/test-plugins"
for plugin in src/test/plugins/*/AndroidManifest.xml; do
    [ -f "$plugin" ] || continue
    name=$(basename "$(dirname "$plugin")")
    aapt package -f -M "$plugin" -I "$framework" -F "$target/test-plugins/$name.apk"
done
