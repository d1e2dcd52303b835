#!/usr/bin/env python3
"""generate-sources step: fetches the Android libraries of deps.txt, puts their classes on the class path,
compiles app + library resources with aapt, and writes R classes, view bindings and Robolectric's config."""
import glob, os, re, subprocess, sys, zipfile

base, target, app = sys.argv[1:4]
libs, aars, gen = f'{target}/libs', f'{target}/aar', f'{target}/generated-sources/r'
classes, test_classes = f'{target}/classes', f'{target}/test-classes'
framework = '/usr/share/android-framework-res/framework-res.apk'


def unzip(src, dest, only=None):
    with zipfile.ZipFile(src) as z:
        for n in z.namelist():
            if only and not only(n) or n.startswith('jni/') or n.endswith(('MANIFEST.MF', 'module-info.class')):
                continue
            if not os.path.exists(os.path.join(dest, n)):
                z.extract(n, dest)


def patch(path, rules):
    with open(path, encoding='utf-8') as f:
        text = f.read()
    new = text
    for pattern, repl in rules:
        new = re.sub(pattern, repl, new)
    if new != text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(new)


if not os.path.exists(f'{libs}/.done'):
    deps = ''
    for line in open(f'{base}/deps.txt'):
        if line.strip():
            g, a, v, t = line.split(':')
            deps += (f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                     f'<type>{t.strip()}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                     '</exclusion></exclusions></dependency>')
    os.makedirs(target, exist_ok=True)
    with open(f'{target}/libs-pom.xml', 'w') as f:
        f.write('<project><modelVersion>4.0.0</modelVersion><groupId>libs</groupId><artifactId>libs</artifactId>'
                f'<version>1</version><dependencies>{deps}</dependencies></project>')
    subprocess.run(['mvn', '-B', '-q', '-f', f'{target}/libs-pom.xml',
                    'org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy-dependencies',
                    f'-DoutputDirectory={libs}', '-Dmdep.prependGroupId=true'], check=True)
    for aar in glob.glob(f'{libs}/*.aar'):
        unzip(aar, f'{aars}/{os.path.basename(aar)[:-4]}')
    # aapt (v1) reads no aapt2-only syntax, and the API 29 framework has no API 30+ resources
    for d in glob.glob(f'{aars}/*/res/*-v3?') + glob.glob(f'{aars}/*/res/*-v4?'):
        subprocess.run(['rm', '-rf', d], check=True)
    for xml in glob.glob(f'{aars}/*/res/values*/*.xml'):
        patch(xml, [(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>'),
                    (r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"'),
                    (r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>')])
    for xml in glob.glob(f'{aars}/*/res/*/*.xml'):
        if '/res/values' not in xml:
            patch(xml, [(r'"@id/', '"@+id/')])
    for jar in glob.glob(f'{aars}/*/classes.jar') + glob.glob(f'{aars}/*/libs/*.jar') + glob.glob(f'{libs}/*.jar'):
        unzip(jar, classes)
    open(f'{libs}/.done', 'w').close()

for aar in glob.glob(f'{target}/test-aars/*.aar'):
    with zipfile.ZipFile(aar) as z:
        if 'classes.jar' in z.namelist():
            z.extract('classes.jar', f'{target}/test-aars/{os.path.basename(aar)}.d')
            unzip(f'{target}/test-aars/{os.path.basename(aar)}.d/classes.jar', test_classes)

subprocess.run(['rm', '-rf', gen], check=True)
os.makedirs(gen)
lib_res = sorted(glob.glob(f'{aars}/*/res'))
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
                '-M', f'{base}/src/main/AndroidManifest.xml', '-I', framework, '-S', f'{base}/src/main/res']
               + [a for r in lib_res for a in ('-S', r)] + ['-J', gen, '-F', f'{target}/resources.ap_'], check=True)

# Library bytecode reads its ids from its own R: give each library package an R whose classes extend the app's.
r_java = f'{gen}/{app.replace(".", "/")}/R.java'
patch(r_java, [('public static final class', 'public static class')])
inner = re.findall(r'^    public static class (\w+) \{', open(r_java).read(), re.M)
for manifest in glob.glob(f'{aars}/*/AndroidManifest.xml'):
    m = re.search(r'\spackage="([^"]+)"', open(manifest).read())
    if m and m.group(1) != app:
        pkg = m.group(1)
        os.makedirs(f'{gen}/{pkg.replace(".", "/")}', exist_ok=True)
        with open(f'{gen}/{pkg.replace(".", "/")}/R.java', 'w') as f:
            f.write(f'package {pkg};\npublic final class R {{'
                    + ''.join(f' public static class {c} extends {app}.R.{c} {{}}' for c in inner) + ' }\n')

subprocess.run([sys.executable, f'{base}/tools/viewbinding.py', f'{base}/src/main/res/layout', gen, app], check=True)

os.makedirs(f'{test_classes}/com/android/tools', exist_ok=True)
with open(f'{test_classes}/com/android/tools/test_config.properties', 'w') as f:
    f.write(f'android_merged_manifest={base}/src/main/AndroidManifest.xml\n'
            f'android_resource_apk={target}/resources.ap_\nandroid_custom_package={app}\n')
