#!/usr/bin/env bash
# Makes the R classes and the binary resources with Debian's aapt, and tells Robolectric where they are.
# Called by the build (pom.xml, generate-sources) as: aapt.sh <project dir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1; t=$2; fw=$3
res=(-S "$base/src/main/res")
pkgs=""
for d in "$t"/aar/*.aar.x; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
done
own=com.tormelin.frame:com.tormelin.iflyadvertise:com.tormelin.trad.ad:com.tormelin.advertise.toutiao:com.tormelin.advertise.baidu:com.ralmetix.android.lib:com.ralmetix.android.lib.zhifubao
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r" "$t/assets"
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets") || assets=()
if ! aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" "${res[@]}" "${assets[@]}" \
        -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "${pkgs#:}:$own" > "$t/aapt.log" 2>&1; then
    cat "$t/aapt.log" >&2
    exit 1
fi
cfg="$t/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=${assets[1]:-$t/assets}
android_custom_package=com.tormelin
CFG
