import re
pom=open('pom.xml').read()
ex=re.findall(r'<exclude>([^<]+)</exclude>',pom)
import glob
kts=re.findall(r'<sourceDir>\$\{project.basedir\}/src/main/java/([^<]+\.kt)</sourceDir>',pom)
ex=sorted([e for e in ex if not e.startswith(("com/google","com/firebase","org/","com/github","com/rd","com/viewpager","com/isseiaoki","com/melriro/portal","com/norsatia/mobile/devices/DeviceManager"))]+[f[len('src/main/java/'):] for f in glob.glob('src/main/java/**/*.kt',recursive=True) if f[len('src/main/java/'):] not in kts])
copies=[l.strip()[len('src/main/java/'):] for l in open('/work/main/tools/dev/copies.txt')]
reasons=dict(l.rstrip('\n').split('\t',1) for l in open('/work/main/tools/dev/reasons.tsv')) if __import__('os').path.exists('/work/main/tools/dev/reasons.tsv') else {}
s=open('README.md').read()
a='<!-- not-yet: begin -->'; b='<!-- not-yet: end -->'
body='\n'+''.join('- `%s`%s\n'%(e, (': '+reasons[e]) if e in reasons else '') for e in ex if e not in copies)
i=s.index(a)+len(a); j=s.index(b)
s=s[:i]+body+s[j:]
tex=re.findall(r'<testExclude>([^<]+)</testExclude>',pom)
a='<!-- tests-not-yet: begin -->'; b='<!-- tests-not-yet: end -->'
if a in s:
    i=s.index(a)+len(a); j=s.index(b)
    s=s[:i]+'\n'+''.join('- `src/test/java/%s`\n' % t for t in tex)+s[j:]
open('README.md','w').write(s)
