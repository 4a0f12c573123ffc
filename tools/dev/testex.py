# testex.py clear | add FILE... — edits the pom's list of tests left out of the build (in cwd)
import sys
p=open('pom.xml').read()
a='<!-- tests not yet in the build (README): begin -->'; b='<!-- tests not yet in the build: end -->'
i=p.index(a)+len(a); j=p.index(b)
cur=[l.strip()[len('<testExclude>'):-len('</testExclude>')] for l in p[i:j].split('\n') if '<testExclude>' in l]
if sys.argv[1]=='clear': cur=[]
else: cur+= [f.split('/src/test/java/',1)[1] for f in sys.argv[2:] if f.split('/src/test/java/',1)[1] not in cur]
ind='                '
p=p[:i]+'\n'+''.join(ind+'<testExclude>'+c+'</testExclude>\n' for c in sorted(cur))+ind+p[j:]
open('pom.xml','w').write(p)
