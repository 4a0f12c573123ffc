#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: pins every literal resource id that built
code reads through the holder classes, so that aapt gives each name the number the code holds.
Run from the project root after a file comes into the build (the pom's excludes name the rest)."""
import glob
import re

HOLDERS = {  # holder class built -> resource type of its literals
    'src/main/java/com/melriro/telematics/drawable/ViewIds.java': 'id',
    'src/main/java/com/melriro/telematics/setup/StringResourceIds.java': 'string',
    'src/main/java/com/melriro/telematics/drawable/DrawableResources.java': 'drawable',
    'src/main/java/com/melriro/telematics/ArrayResourceIds.java': 'array',
    'src/main/java/com/melriro/telematics/FeatureFlags.java': 'bool',
}

pom = open('pom.xml').read()
excluded = set('src/main/java/' + e for e in re.findall(r'<exclude>([^<]+)</exclude>', pom))
built = [f for f in glob.glob('src/main/java/**/*.java', recursive=True) + glob.glob('stubs/**/*.java', recursive=True)
         + glob.glob('src/test/java/**/*.java', recursive=True) if f not in excluded]
built += re.findall(r'<sourceDir>\$\{project.basedir\}/([^<]+\.kt)</sourceDir>', pom)
text = '\n'.join(open(f).read() for f in built if f not in HOLDERS)

pins = []
for holder, rtype in HOLDERS.items():
    src = open(holder).read()
    simple = holder.rsplit('/', 1)[1][:-5]
    values = {m.group(1): int(m.group(2), 0) for m in
              re.finditer(r'\b(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', src)}
    read = set(re.findall(r'\b' + simple + r'\s*\.\s*(\w+)', text))
    pins += [(rtype, name, values[name]) for name in sorted(read) if name in values]

with open('src/main/res/values/public.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin-ids.py -->\n<resources>\n')
    for rtype, name, value in sorted(pins, key=lambda p: p[2]):
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (rtype, name, value))
    out.write('</resources>\n')
with open('src/main/res/values/ids.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin-ids.py -->\n<resources>\n')
    for rtype, name, value in pins:
        if rtype == 'id':
            out.write('    <item type="id" name="%s"/>\n' % name)
    out.write('</resources>\n')
print('%d pinned ids' % len(pins))
