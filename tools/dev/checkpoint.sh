#!/bin/bash
# Usage: checkpoint.sh "message" — trybuild of the shared tree; if green, commits exactly the tested
# snapshot and copies the generated files (pom, README, public/ids.xml, holders) back into /work/main.
MSG=${1:?message}
rm -f /tmp/coord/test.log; RESFIX=1 FAILEX=1 /work/main/tools/dev/trybuild.sh coord > /tmp/coord/try.out 2>&1
tail -5 /tmp/coord/try.out
grep -q "BUILD SUCCESS" /tmp/coord/test.log || { echo "NOT GREEN"; exit 1; }
C=/tmp/coord/repo
(cd $C && python3 /work/main/tools/dev/readme.py)
for f in pom.xml README.md src/main/res/values/public.xml src/main/res/values/ids.xml \
  src/main/java/com/melriro/telematics/{LayoutRes,ColorRes,DimenResources,StyleResources,StyleableRes,AnimRes,AttrRes,RawResources}.java \
  src/main/java/com/melriro/telematics/drawables/ActivityLayoutIds.java; do
  [ -f "$C/$f" ] && cp "$C/$f" "/work/main/$f"
done
cd /work/main
git --work-tree=$C add -A && git --work-tree=$C commit -qm "$MSG" && echo committed
python3 ../shared/limits | tail -4
