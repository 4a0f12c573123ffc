# Rewrites the pom's exclude list from $OK (files that compile, one per line) and, when $OKKT names a
# file, the Kotlin source list from it. Run in $ROOT.
import re,os,glob
os.chdir(os.environ.get('ROOT','/work/main'))
ok=set(l.strip() for l in open(os.environ.get('OK','/tmp/ok.txt')))
copies=set(l.strip() for l in open('/work/main/tools/dev/copies.txt'))
allj=sorted(glob.glob('src/main/java/**/*.java',recursive=True))
ex=[f for f in allj if f not in ok or f in copies]
ex+=[f for f in sorted(glob.glob('stubs/**/*.java',recursive=True)) if f not in ok]
p=open('pom.xml').read()
a='<!-- not yet in the build (README): begin -->'; b='<!-- not yet in the build: end -->'
i=p.index(a)+len(a); j=p.index(b)
ind='            '
rel=lambda f: f.split('/',1)[1] if f.startswith('stubs/') else f[len('src/main/java/'):]
p=p[:i]+'\n'+''.join(ind+'<exclude>'+rel(f)+'</exclude>\n' for f in ex)+ind+p[j:]
if os.environ.get('OKKT'):
    okkt=[l.strip() for l in open(os.environ['OKKT']) if l.strip()]
    a='<!-- kotlin sources: begin -->'; b='<!-- kotlin sources: end -->'
    i=p.index(a)+len(a); j=p.index(b)
    ind='                '
    p=p[:i]+'\n'+''.join(ind+'<sourceDir>${project.basedir}/'+f+'</sourceDir>\n' for f in okkt)+ind+p[j:]
open('pom.xml','w').write(p)
print(len(ex),'excluded')
