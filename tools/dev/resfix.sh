#!/bin/bash
# Usage: resfix.sh REPO — in a copy of the tree, drops the resource files aapt refuses (a new file
# is removed, a tracked one goes back to its committed text) until aapt passes. Prints what it did.
C=${1:?repo}; cd "$C" || exit 1
resargs=(); for r in /work/main/target/aar/*/res; do [ -d "$r" ] && resargs+=(-S "$r"); done
for i in $(seq 1 25); do
  out=$(aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J /tmp/resfix-gen 2>&1)
  [ $? = 0 ] && { echo "aapt ok"; exit 0; }
  bad=$(echo "$out" | grep -oE "^(/tmp/[^ ]*/repo/)?src/main/[^: ]+" | sed "s|^$C/||" | sort -u)
  [ -z "$bad" ] && { echo "$out" | head -20; exit 1; }
  for f in $bad; do
    rel=$f; f=$C/$f
    if git -C /work/main cat-file -e "HEAD:$rel" 2>/dev/null; then
      git -C /work/main show "HEAD:$rel" > "$f"; echo "restored $rel"
    else rm -f "$f"; echo "dropped $rel"; fi
  done
done
exit 1
