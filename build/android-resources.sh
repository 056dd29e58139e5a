#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to <target>/aars: its classes go to <target>/classes (so they
# sit on the compile and the test class path), its res/ is linked by aapt with src/main/res into
# <target>/android/resources.ap_, and aapt writes R for the app and for every library package.
set -euo pipefail
target=$1
framework=$2
rm -rf "$target/aar" && mkdir -p "$target/aar" "$target/classes" "$target/android" "$target/generated-sources/r"
res=() packages=()
for aar in $(find "$target/aars" -name '*.aar' | sort); do
    dir="$target/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF'
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/android/resources.ap_" \
    --custom-package com.dortevel.inmate --extra-packages "$extra"
