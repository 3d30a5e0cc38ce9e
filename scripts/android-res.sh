#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied into target/aar (classes into target/classes, test-only
# ones into target/test-classes) and makes R.java and the resource APK with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
pkgs=()
for aar in "$t"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/x/$name"
  unzip -qo "$aar" -d "$dir"
  out="$t/classes"
  [ -f "$t/aar/main/$name.aar" ] || out="$t/test-classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ "$out" = "$t/classes" ]; then
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -F "$t/resources.ap_"
