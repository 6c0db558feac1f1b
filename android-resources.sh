#!/bin/bash
# Compiles the app's resources with Debian's aapt (packages aapt, android-framework-res):
#   - R.java for the app package and for every library package whose classes use its R,
#   - the binary resources APK (manifest + resources.arsc + compiled res/ + assets) that
#     Robolectric loads in its default (binary) resources mode.
# usage: android-resources.sh <dir with AndroidManifest.xml, res/, assets/> <dir of unpacked AARs> <build dir>
set -euo pipefail
main=$1 aars=$2 out=$3
fw=/usr/share/android-framework-res/framework-res.apk

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install android-framework-res" >&2; exit 1; }

if [ -f "$out/resources.ap_" ] && [ -d "$out/generated-sources/r" ] && [ -z "$(find "$main/res" "$main/AndroidManifest.xml" \
      $( [ -d "$main/assets" ] && echo "$main/assets" ) "$aars" -newer "$out/resources.ap_" -print -quit)" ]; then
  echo "aapt: resources up to date"; exit 0
fi

# -S order = priority: the app first, then the libraries
res=(-S "$main/res")
assets=()
if [ -d "$main/assets" ]; then assets+=(-A "$main/assets"); fi
# the maker's scanner library keeps its own R package
pkgs=(com.ixvoro.android.bscan.core)
for d in "$aars"/*/; do
  d=${d%/}
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
  if [ -n "$(ls -A "$d/assets" 2>/dev/null)" ]; then assets+=(-A "$d/assets"); fi
  p=$(grep -o -m1 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2 | sed -n 1p)
  uses=0
  if [ -n "$p" ] && [ -f "$d/classes.jar" ]; then
    uses=$(unzip -p "$d/classes.jar" | grep -ac "${p//.//}/R\\\$" || true)
  fi
  if [ "$uses" != 0 ]; then pkgs+=("$p"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

gen="$out/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$main/AndroidManifest.xml" \
  -I "$fw" \
  "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$gen" \
  --output-text-symbols "$out" \
  -F "$out/resources.ap_"
echo "aapt: R.java for the app and for $extra; resources APK $out/resources.ap_"
