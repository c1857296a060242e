#!/usr/bin/env python3
"""Build step for Maven (no Android Gradle plugin here): puts every AAR's classes into target/classes,
runs Debian's aapt on the app's and the AARs' res/ (R classes and target/app-resources.ap_ for
Robolectric) and writes the view binding classes of src/main/res/layout, as Android's view binding would.
Usage (exec-maven-plugin, generate-sources): python3 build-android.py ANDROID_ALL_JAR"""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

APP = 'com.welnovan.jungkookwallpapers'
ANDROID = '{http://schemas.android.com/apk/res/android}'
android_jar = sys.argv[1]
os.chdir(os.path.dirname(os.path.abspath(__file__)))
inputs = ['pom.xml', 'build-android.py', 'src/main/AndroidManifest.xml'] + glob.glob('src/main/res/**', recursive=True)
stamp = 'target/android.stamp'
if os.path.exists(stamp) and os.path.getmtime(stamp) > max(map(os.path.getmtime, inputs)):
    sys.exit(0)

gen, classes = 'target/generated-android', 'target/classes'
shutil.rmtree(gen, ignore_errors=True)
shutil.rmtree('target/aar', ignore_errors=True)
res_dirs, packages = ['src/main/res'], set()
for aar in sorted(glob.glob('target/aars/*.aar')):
    out = 'target/aar/' + os.path.basename(aar)[:-4]
    zipfile.ZipFile(aar).extractall(out)
    for jar in glob.glob(out + '/classes.jar') + glob.glob(out + '/libs/*.jar'):
        zipfile.ZipFile(jar).extractall(classes)
    packages.add(re.search(r'package="([^"]+)"', open(out + '/AndroidManifest.xml').read()).group(1))
    if not os.path.isdir(out + '/res'):
        continue
    res_dirs.append(out + '/res')
    for d in glob.glob(out + '/res/*'):
        version = re.search(r'-v(\d+)$', d)
        if version and int(version.group(1)) >= 31:
            shutil.rmtree(d)
    # fix-ups for aapt v1, which reads the AARs' newer resource syntax otherwise as errors
    for f in glob.glob(out + '/res/*/*.xml'):
        text = old = open(f, encoding='utf-8').read()
        if '/values' in f:
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr (format="[^"]*" )?name="(android:[^"]+)"( format="[^"]*")?', r'<attr name="\2"', text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                          r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
        elif '/layout' in f:
            text = text.replace('"@id/', '"@+id/')
        if text != old:
            open(f, 'w', encoding='utf-8').write(text)

os.makedirs(gen)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', 'src/main/AndroidManifest.xml', '-I', '/usr/share/android-framework-res/framework-res.apk',
       '-J', gen, '-F', 'target/app-resources.ap_']
subprocess.run(cmd + [a for d in res_dirs for a in ('-S', d)], check=True)

# The app's R with non-final nested classes; each library's R reaches the same fields through them.
app_r = '%s/%s/R.java' % (gen, APP.replace('.', '/'))
r_text = open(app_r).read().replace('public static final class', 'public static class')
open(app_r, 'w').write(r_text)
kinds = re.findall(r'public static class (\w+)', r_text)
for package in packages - {APP}:
    path = '%s/%s/R.java' % (gen, package.replace('.', '/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    nested = ''.join('  public static final class %s extends %s.R.%s {}\n' % (k, APP, k) for k in kinds)
    open(path, 'w').write('package %s;\npublic final class R {\n%s}\n' % (package, nested))


def binding_name(layout):
    return ''.join(part.capitalize() for part in layout.split('_')) + 'Binding'


def view_type(element):
    if element.tag == 'include':
        return binding_name(element.get('layout').split('/')[-1])
    if '.' in element.tag:
        return element.tag
    return ('android.view.' if element.tag == 'View' else 'android.widget.') + element.tag


for layout in glob.glob('src/main/res/layout/*.xml'):
    name = os.path.basename(layout)[:-4]
    cls, root = binding_name(name), ET.parse(layout).getroot()
    root_type = view_type(root)
    fields, assigns = '', ''
    for element in root.iter():
        view_id = (element.get(ANDROID + 'id') or '').split('/')[-1]
        if not view_id:
            continue
        field = re.sub(r'_(\w)', lambda m: m.group(1).upper(), view_id)
        fields += '  public final %s %s;\n' % (view_type(element), field)
        if element is root:
            assigns += '    %s = root;\n' % field
        elif element.tag == 'include':
            assigns += '    %s = %s.bind(root.findViewById(R.id.%s));\n' % (field, view_type(element), view_id)
        else:
            assigns += '    %s = root.findViewById(R.id.%s);\n' % (field, view_id)
    path = '%s/%s/databinding/%s.java' % (gen, APP.replace('.', '/'), cls)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w').write(f'''package {APP}.databinding;
import android.view.*;
import {APP}.R;
public final class {cls} {{
  private final {root_type} root;
{fields}  private {cls}({root_type} root) {{
    this.root = root;
{assigns}  }}
  public {root_type} getRoot() {{ return root; }}
  public static {cls} inflate(LayoutInflater inflater) {{ return inflate(inflater, null, false); }}
  public static {cls} inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {{
    View view = inflater.inflate(R.layout.{name}, parent, false);
    if (attach) parent.addView(view);
    return bind(view);
  }}
  public static {cls} bind(View view) {{ return new {cls}(({root_type}) view); }}
}}
''')

sources = glob.glob(gen + '/**/*.java', recursive=True)
subprocess.run(['javac', '-nowarn', '-d', classes, '-cp', classes + ':' + android_jar] + sources, check=True)
open(stamp, 'w').close()
