#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): Maven puts no AAR on a class path and makes no R.
# Unpacks the support library's AARs (classes into target/classes, test-only ones into target/test-classes)
# and runs Debian's aapt over the app's and the AARs' resources: R classes and the resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
pkgs=()
for aar in "$t"/aar-compile/*.aar; do
    d="$t/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -f "$d/classes.jar" ] || continue
    # exit 11: nothing but META-INF (an umbrella AAR such as support-v4)
    unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*' || [ $? -eq 11 ]
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if unzip -p "$d/classes.jar" | grep -a "${pkg//.//}/R\\$" >/dev/null; then
        pkgs+=("$pkg")
    fi
done
for aar in "$t"/aar-all/*.aar; do
    [ -f "$t/aar-compile/$(basename "$aar")" ] && continue
    unzip -p "$aar" classes.jar > "$t/aar/test-classes.jar"
    unzip -qo "$t/aar/test-classes.jar" -d "$t/test-classes" -x 'META-INF/*' || [ $? -eq 11 ]
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
