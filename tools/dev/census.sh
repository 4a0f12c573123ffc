#!/bin/bash
# Usage: [ROOT=dir] [RDIR=dir] census.sh WORKDIR [extra source dir...]
# javac over every .java of src/main/java + stubs + R (minus the extra copies of holder classes),
# repeated until a fixed point: WORKDIR/ok.txt = files that compile, WORKDIR/errors.txt = first
# pass errors. Class path: the AARs' and jars' classes, and the classes Kotlin compiled for the .kt
# files (from ROOT/target/classes), never the app's own stale .class files.
W=${1:?workdir}; shift
mkdir -p "$W"
[ -f /work/main/target/classpath.txt ] || (cd /work/main && mvn -B -q -o dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null)
cd "${ROOT:-/work/main}"
rm -rf "$W/kt" && mkdir -p "$W/kt"
for k in $(find src/main/java -name '*.kt'); do
  rel=${k#src/main/java/}; d=$(dirname "$rel"); b=$(basename "$rel" .kt)
  for c in target/classes/$d/$b.class target/classes/$d/$b\$*.class target/classes/$d/${b}Kt*.class; do
    [ -f "$c" ] && mkdir -p "$W/kt/$d" && cp "$c" "$W/kt/$d/"
  done
done
AARJ=$(ls target/aar/*/classes.jar target/aar/*/libs/*.jar 2>/dev/null | paste -sd:)
CP="$W/kt:$AARJ:$(cat /work/main/target/classpath.txt)"
{ find src/main/java stubs ${RDIR:-target/generated-sources/aapt} "$@" -name '*.java' 2>/dev/null; } | grep -vxF -f /work/main/tools/dev/copies.txt | grep -vxF -f "${SKIP:-/dev/null}" > "$W/cand.txt"
for i in $(seq 1 40); do
  rm -rf "$W/out" && mkdir -p "$W/out"
  javac -proc:none -nowarn -Xmaxerrs 100000 -encoding UTF-8 -d "$W/out" -cp "$CP" @"$W/cand.txt" > "$W/jerr.txt" 2>&1
  [ $i = 1 ] && cp "$W/jerr.txt" "$W/errors.txt"
  grep -oE '^[^ ]+\.java:[0-9]+: error' "$W/jerr.txt" | cut -d: -f1 | sort -u > "$W/bad.txt"
  n=$(wc -l < "$W/bad.txt")
  [ "$n" = 0 ] && break
  grep -vxF -f "$W/bad.txt" "$W/cand.txt" > "$W/cand2.txt"; mv "$W/cand2.txt" "$W/cand.txt"
done
cp "$W/cand.txt" "$W/ok.txt"
echo "compiles: $(grep -c 'src/main/java' "$W/ok.txt") of $(find src/main/java -name '*.java' | wc -l) app files, $(grep -c '^stubs' "$W/ok.txt") of $(find stubs -name '*.java' | wc -l) stubs; first-pass errors: $(grep -c ': error' "$W/errors.txt")"
