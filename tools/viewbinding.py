#!/usr/bin/env python3
"""Writes a view-binding class for each layout, as Android's build does: one field a view with an id."""
import os, re, sys
import xml.etree.ElementTree as ET

ANDROID = '{http://schemas.android.com/apk/res/android}'
PKG = {'View': 'android.view', 'ViewStub': 'android.view', 'WebView': 'android.webkit', 'SurfaceView': 'android.view'}


def java_type(tag):
    return tag if '.' in tag else PKG.get(tag, 'android.widget') + '.' + tag


def camel(name, upper):
    parts = [p for p in name.split('_') if p]
    s = ''.join(p[:1].upper() + p[1:] for p in parts)
    return s if upper else s[:1].lower() + s[1:]


def write(layout, out, app):
    root = ET.parse(layout).getroot()
    name = os.path.splitext(os.path.basename(layout))[0]
    cls = camel(name, True) + 'Binding'
    rtype = java_type(root.tag)
    views = []
    for el in root.iter():
        m = re.match(r'@\+?id/(\w+)$', el.get(ANDROID + 'id', ''))
        if m and el.tag not in ('include', 'merge', 'fragment'):
            views.append((java_type(el.tag), m.group(1)))
    fields = ''.join(f'  public final {t} {camel(i, False)};\n' for t, i in views)
    assign = ''.join(f'    this.{camel(i, False)} = root.findViewById({app}.R.id.{i});\n' for t, i in views)
    src = f'''package {app}.databinding;

public final class {cls} implements androidx.viewbinding.ViewBinding {{
  private final {rtype} bindingRoot;
{fields}
  private {cls}({rtype} root) {{
    this.bindingRoot = root;
{assign}  }}

  @Override
  public {rtype} getRoot() {{
    return bindingRoot;
  }}

  public static {cls} inflate(android.view.LayoutInflater inflater) {{
    return inflate(inflater, null, false);
  }}

  public static {cls} inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attach) {{
    android.view.View root = inflater.inflate({app}.R.layout.{name}, parent, false);
    if (attach) parent.addView(root);
    return bind(root);
  }}

  public static {cls} bind(android.view.View root) {{
    return new {cls}(({rtype}) root);
  }}
}}
'''
    with open(os.path.join(out, cls + '.java'), 'w') as f:
        f.write(src)


res, out, app = sys.argv[1:4]
out = os.path.join(out, *app.split('.'), 'databinding')
os.makedirs(out, exist_ok=True)
for f in sorted(os.listdir(res)):
    if f.endswith('.xml'):
        write(os.path.join(res, f), out, app)
