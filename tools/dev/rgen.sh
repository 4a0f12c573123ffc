#!/bin/bash
# Usage: rgen.sh OUTDIR — runs aapt over the app's res + the AARs' res (as the build does) and
# writes the app's R.java under OUTDIR/gen (no apk). Prints aapt's errors.
O=${1:?outdir}; mkdir -p "$O/gen"; cd /work/main
resargs=(); for r in target/aar/*/res; do [ -d "$r" ] && resargs+=(-S "$r"); done
rm -rf "$O/gen"/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$O/gen" 2>&1 | grep -v "^\s*$" | head -40
ls "$O/gen/com/melriro/telematics/R.java" >/dev/null && echo "R written: $O/gen"
