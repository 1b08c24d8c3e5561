#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied, puts their
# classes on the class path, has aapt make R.java and the resource package, and writes the config
# that tells Robolectric where they are.
set -e
root=$(cd "$(dirname "$0")" && pwd)
cd "$root/target"
mkdir -p aar/x classes test-libs generated-sources/r test-classes/com/android/tools
res="-S $root/src/main/res"
packages=""
for aar in aar/compile/*.aar aar/test/*.aar; do
    dir=$PWD/aar/x/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$root/target/$aar")
    out=test-libs
    if [ "${aar#aar/compile/}" != "$aar" ]; then
        out=classes
        if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages${packages:+:}$package"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$out" && jar xf "$jar"); fi
    done
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk $res --extra-packages "$packages" \
    -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/resources.ap_
android_custom_package=com.ixlatra.jseriesflowerwallpaper
EOF
