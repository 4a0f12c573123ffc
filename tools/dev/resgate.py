# Usage: resgate.py OK_FILE R_JAVA — prints the built files that read a literal string, drawable,
# array or bool id (through the holder classes) whose resource isn't defined: they can't be built yet.
import re, sys
ok = [l.strip() for l in open(sys.argv[1]) if l.strip()]
r = open(sys.argv[2]).read()
defined = {}
for m in re.finditer(r'public static (?:final )?class (\w+) \{(.*?)\n    \}', r, re.S):
    defined[m.group(1)] = set(re.findall(r'public static final (?:int\[\]|int) (\w+)', m.group(2)))
H = {'StringResourceIds': 'string', 'DrawableResources': 'drawable', 'ArrayResourceIds': 'array', 'FeatureFlags': 'bool'}
holders = ('setup/StringResourceIds.java', 'drawable/DrawableResources.java', 'ArrayResourceIds.java', 'FeatureFlags.java')
for f in ok:
    if not f.startswith(('src/', 'stubs/')) or f.endswith(holders):
        continue
    s = open(f).read()
    miss = [(t, n) for h, t in H.items() for n in re.findall(r'\b' + h + r'\s*\.\s*(\w+)', s) if n not in defined.get(t, ())]
    if miss:
        print(f)
        sys.stderr.write('%s: %s\n' % (f, ' '.join('%s/%s' % m for m in miss[:6])))
