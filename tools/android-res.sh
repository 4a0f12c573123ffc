#!/usr/bin/env bash
# Run by Maven in generate-sources (exec-maven-plugin), after maven-dependency-plugin copied
# every AAR of the build (all scopes) to target/aars/. It
#   1. unpacks each AAR to target/aar/<name>/ and its classes.jar (+ libs/*.jar) into target/classes,
#   2. runs Debian's aapt (v1) over the app's res + every AAR's res -> target/resources.ap_ and
#      the app's R.java, and writes an R class for each AAR package whose code reads one.
# target/generated-sources/aapt is a compile source root (build-helper-maven-plugin): a changed R
# recompiles the app, whose code inlines R's constants. Step 1 is skipped per AAR already
# unpacked, step 2 when no input changed.
# Usage: android-res.sh TARGET_DIR [FRAMEWORK_RES_APK]
set -euo pipefail
BASE="$(cd "$(dirname "$0")/.." && pwd)"
TARGET="${1:-$BASE/target}"
FRAMEWORK="${2:-/usr/share/android-framework-res/framework-res.apk}"
AARS="$TARGET/aars" X="$TARGET/aar" CLASSES="$TARGET/classes"
RSRC="$TARGET/generated-sources/aapt" APK="$TARGET/resources.ap_"
MANIFEST="$BASE/src/main/AndroidManifest.xml" RES="$BASE/src/main/res"
STAMPS="$CLASSES/.aar-stamps"   # inside target/classes: wiping it re-extracts

if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "[android-res] installing Debian's aapt android-framework-res unzip"
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends \
    aapt android-framework-res unzip
fi

# 1. each AAR once
mkdir -p "$X" "$STAMPS"
unpacked=0
for aar in "$AARS"/*.aar; do
  name="$(basename "$aar" .aar)"; d="$X/$name"
  [ "$STAMPS/$name" -nt "$aar" ] && continue
  unpacked=1
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  # aapt2-only syntax in some AARs, rewritten to the aapt v1 form of the same resource:
  # <id name="x"/> -> <item type="id" name="x"/>; format="..." dropped on android: attrs;
  # forward "@id/x" in layouts -> "@+id/x"
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    # Only newer AARs (core >= 1.7, material >= 1.5) need the rest, which loses something:
    # res dirs for API levels above framework-res.apk's 29 (-v30...) are dropped; the API-31
    # attr android:lStar becomes a local attr android_lStar (same R field name,
    # ColorStateListItem_android_lStar; no remaining resource sets it); a percentage <dimen>
    # becomes <item type="dimen" format="fraction">. No-ops on the default versions.
    find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended \
      -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
      -e 's#<dimen name="([^"]+)">([0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$CLASSES"; fi
  done
  touch "$STAMPS/$name"
done
if [ "$unpacked" = 1 ]; then   # two AARs with one class: the one unpacked last wins, silently
  dups="$(for j in "$X"/*/classes.jar "$X"/*/libs/*.jar; do if [ -f "$j" ]; then unzip -Z1 "$j"; fi; done |
          grep '\.class$' | sort | uniq -d | head -5 | paste -sd' ' -)"
  [ -z "$dups" ] || echo "[android-res] WARNING: classes in more than one AAR (align versions): $dups"
fi

# 2. aapt, unless nothing changed since the last run
if [ -f "$APK" ] && [ -f "$CLASSES/.r-stamp" ] &&
   [ -z "$(find "$MANIFEST" "$RES" "$STAMPS" -newer "$CLASSES/.r-stamp" -print -quit)" ]; then
  exit 0
fi
APP_PKG="$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)"
resargs=()
for r in "$X"/*/res; do if [ -d "$r" ]; then resargs+=(-S "$r"); fi; done
rm -rf "$RSRC" && mkdir -p "$RSRC"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$RES" "${resargs[@]}" -I "$FRAMEWORK" \
  -J "$RSRC" --output-text-symbols "$TARGET" -F "$APK"

# R for each AAR package whose code reads one (e.g. androidx/appcompat/R$styleable). aapt's
# --extra-packages writes the whole table again per package (2.5 MB of R.java each; with the 23
# packages here aapt took 13.7 s instead of 1.8 s, and javac 7.3 s on the 24 R.java). Instead
# each library R$<type> extends the app's R$<type>: the JVM resolves a static field through the
# superclass, so androidx.appcompat.R$attr.colorPrimary is the app's. The app's R$<type>
# classes lose `final` for that (their fields stay final constants).
APP_R="$RSRC/${APP_PKG//.//}/R.java"
sed -i 's/public static final class \([a-z_]*\) {/public static class \1 {/' "$APP_R"
types="$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$APP_R")"
for j in "$X"/*/classes.jar "$X"/*/libs/*.jar; do if [ -f "$j" ]; then unzip -p "$j"; fi; done \
  > "$TARGET/aar-classes.bin"
for p in $(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$X"/*/AndroidManifest.xml | sort -u); do
  [ "$p" != "$APP_PKG" ] || continue
  grep -aqF "${p//.//}/R\$" "$TARGET/aar-classes.bin" || continue
  mkdir -p "$RSRC/${p//.//}"
  { echo "package $p;"
    echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$RSRC/${p//.//}/R.java"
done
rm -f "$TARGET/aar-classes.bin"

touch "$CLASSES/.r-stamp"
echo "[android-res] $(grep -c . "$TARGET/R.txt") resources, R for $APP_PKG + $(( $(find "$RSRC" -name R.java | wc -l) - 1 )) AAR packages"
