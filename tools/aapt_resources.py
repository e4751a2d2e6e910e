#!/usr/bin/env python3
"""Build step: fetches the AARs below into target/aars (Maven puts no AAR on a class path), puts
their classes into target/classes, and makes R for the app and the AARs with Debian's aapt
(target/generated-sources/r, target/resources.ap_)."""
import glob, os, re, subprocess, zipfile

AARS = '''
androidx.activity:activity:1.2.4
androidx.annotation:annotation-experimental:1.0.0
androidx.appcompat:appcompat:1.3.1
androidx.appcompat:appcompat-resources:1.3.1
androidx.arch.core:core-runtime:2.1.0
androidx.asynclayoutinflater:asynclayoutinflater:1.0.0
androidx.cardview:cardview:1.0.0
androidx.constraintlayout:constraintlayout:2.0.1
androidx.coordinatorlayout:coordinatorlayout:1.1.0
androidx.core:core:1.5.0
androidx.cursoradapter:cursoradapter:1.0.0
androidx.customview:customview:1.0.0
androidx.documentfile:documentfile:1.0.0
androidx.drawerlayout:drawerlayout:1.0.0
androidx.dynamicanimation:dynamicanimation:1.0.0
androidx.exifinterface:exifinterface:1.3.2
androidx.fragment:fragment:1.3.6
androidx.interpolator:interpolator:1.0.0
androidx.legacy:legacy-support-core-ui:1.0.0
androidx.legacy:legacy-support-core-utils:1.0.0
androidx.lifecycle:lifecycle-livedata:2.0.0
androidx.lifecycle:lifecycle-livedata-core:2.3.1
androidx.lifecycle:lifecycle-runtime:2.3.1
androidx.lifecycle:lifecycle-viewmodel:2.3.1
androidx.lifecycle:lifecycle-viewmodel-savedstate:2.3.1
androidx.loader:loader:1.0.0
androidx.localbroadcastmanager:localbroadcastmanager:1.0.0
androidx.print:print:1.0.0
androidx.recyclerview:recyclerview:1.2.1
androidx.savedstate:savedstate:1.1.0
androidx.slidingpanelayout:slidingpanelayout:1.0.0
androidx.swiperefreshlayout:swiperefreshlayout:1.0.0
androidx.tracing:tracing:1.0.0
androidx.transition:transition:1.2.0
androidx.vectordrawable:vectordrawable:1.1.0
androidx.vectordrawable:vectordrawable-animated:1.1.0
androidx.versionedparcelable:versionedparcelable:1.1.1
androidx.viewpager2:viewpager2:1.0.0
androidx.viewpager:viewpager:1.0.0
com.github.bumptech.glide:gifdecoder:4.12.0
com.github.bumptech.glide:glide:4.12.0
com.google.android.gms:play-services-basement:18.1.0
com.google.android.gms:play-services-tasks:18.0.2
com.google.android.material:material:1.4.0
com.jakewharton.rxbinding:rxbinding:1.0.1
de.hdodenhof:circleimageview:3.1.0
io.reactivex.rxjava2:rxandroid:2.1.1
io.reactivex:rxandroid:1.2.1
'''.split()
TEST_AARS = ['androidx.test:monitor:1.8.0', 'androidx.test.espresso:espresso-idling-resource:3.7.0']  # Robolectric's

target = 'target'
aar_dir = os.path.join(target, 'aars')
if not glob.glob(os.path.join(aar_dir, '*.aar')):
    # their POMs name their AAR dependencies as jars, so each is asked for alone, as an aar
    os.makedirs(aar_dir, exist_ok=True)
    dependency = ('<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>aar</type>'
                  '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
    with open(os.path.join(aar_dir, 'pom.xml'), 'w') as f:
        f.write('<project><modelVersion>4.0.0</modelVersion><groupId>aars</groupId><artifactId>aars</artifactId>'
                '<version>1</version><dependencies>%s</dependencies></project>'
                % ''.join(dependency % tuple(a.split(':')) for a in AARS + TEST_AARS))
    subprocess.run(['mvn', '-q', '-B', '-f', os.path.join(aar_dir, 'pom.xml'),
                    'org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy-dependencies',
                    '-DincludeTypes=aar', '-DoutputDirectory=.'], check=True)
res_root = os.path.join(target, 'aar-res')
packages = ['com.app.everid']  # the first commit reads com.app.everid.R.id
res_dirs = []
for aar in sorted(glob.glob(os.path.join(aar_dir, '*.aar'))):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        manifest = z.read('AndroidManifest.xml').decode()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        if 'classes.jar' in z.namelist():
            with zipfile.ZipFile(z.open('classes.jar')) as classes:
                test = any(name.startswith(a.split(':')[1] + '-') for a in TEST_AARS)
                classes.extractall(os.path.join(target, 'test-classes' if test else 'classes'))
        res = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
        if not res:
            continue
        out = os.path.join(res_root, name)
        res_dirs.append(os.path.join(out, 'res'))
        if os.path.isdir(out):
            continue
        for n in res:
            data = z.read(n)
            if n.endswith('.xml'):
                text = data.decode('utf-8')
                # rewrites that Debian's aapt v1 needs in library resources
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = text.replace('"@id/', '"@+id/')
                text = re.sub(r'<attr\b[^>]*name="android:[^>]*>',
                              lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
                data = text.encode('utf-8')
            path = os.path.join(out, n)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(data)

gen = os.path.join(target, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
       '-S', 'src/main/res']
for d in res_dirs:
    cmd += ['-S', d]
cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen,
        '-F', os.path.join(target, 'resources.ap_'), '--extra-packages', ':'.join(sorted(set(packages)))]
subprocess.run(cmd, check=True)
