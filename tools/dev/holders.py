#!/usr/bin/env python3
"""Writes the missing resource-holder classes (aliases of R fields) with every field that code in
the tree reads and that R has. Usage: holders.py [R.java path]"""
import glob, re, sys
import os
ROOT = os.environ.get('ROOT', '/work/main')
R = sys.argv[1] if len(sys.argv) > 1 else ROOT + '/target/generated-sources/aapt/com/melriro/telematics/R.java'
B = ROOT + '/src/main/java/com/melriro/telematics/'
HOLDERS = [
    ('LayoutRes', '', 'layout', 'Aliases of R.layout ids, for inflating layouts and setting content views.'),
    ('ColorRes', '', 'color', 'Aliases of R.color ids. Read the colour with ContextCompat.getColor or getResources().getColor(id).'),
    ('DimenResources', '', 'dimen', 'Aliases of R.dimen ids. Read the size with getResources().getDimensionPixelSize(id).'),
    ('StyleResources', '', 'style', 'Aliases of R.style ids, for themes and dialog styles. A dot in a style name is an underscore here.'),
    ('StyleableRes', '', 'styleable', 'Aliases of R.styleable: the attribute arrays of the custom views, for obtainStyledAttributes, and the index of each attribute in its array.'),
    ('AnimRes', '', 'anim', 'Aliases of R.anim ids, for activity transitions and view animations.'),
    ('AttrRes', '', 'attr', 'Aliases of R.attr ids, such as the default style attribute of a custom view.'),
    ('RawResources', '', 'raw', 'Aliases of R.raw ids, for files read with openRawResource.'),
    ('ActivityLayoutIds', 'drawables', 'layout', 'Aliases of R.layout ids of the shared widgets and activity frames.'),
]
rsrc = open(R).read()
rfields = {}
for m in re.finditer(r'public static (?:final )?class (\w+) \{(.*?)\n    \}', rsrc, re.S):
    rfields[m.group(1)] = dict((f.group(2), f.group(1)) for f in re.finditer(r'public static final (int\[\]|int) (\w+)', m.group(2)))
code = '\n'.join(open(f).read() for f in glob.glob(ROOT + '/src/main/java/**/*.java', recursive=True)
                 + glob.glob(ROOT + '/src/main/java/**/*.kt', recursive=True)
                 + glob.glob(ROOT + '/stubs/**/*.java', recursive=True)
                 + glob.glob(ROOT + '/src/test/java/**/*.java', recursive=True))
for cls, sub, rtype, doc in HOLDERS:
    read = sorted(set(re.findall(r'\b' + cls + r'\s*\.\s*(\w+)', code)))
    have = [(n, rfields.get(rtype, {}).get(n)) for n in read]
    have = [(n, t) for n, t in have if t]
    pkg = 'com.melriro.telematics' + ('.' + sub if sub else '')
    path = B + (sub + '/' if sub else '') + cls + '.java'
    if not have:
        continue
    out = 'package %s;\n\n' % pkg
    if sub:
        out += 'import com.melriro.telematics.R;\n\n'
    out += '/**\n * %s\n */\npublic final class %s {\n' % (doc, cls)
    for n, t in have:
        out += '    public static final %s %s = R.%s.%s;\n' % (t, n, rtype, n)
    out += '}\n'
    old = open(path).read() if glob.glob(path) else None
    if old != out:
        open(path, 'w').write(out)
    missing = [n for n in read if n not in dict(have)]
    print('%s: %d fields, %d read but not in R%s' % (cls, len(have), len(missing), (': ' + ' '.join(missing[:8])) if missing else ''))
