#!/usr/bin/env python3
"""Build helper that Maven runs at generate-sources (no Android SDK or Gradle here).

Puts the classes of every AAR that Maven copied into target/aar beside the app's classes, compiles
the app's and the libraries' resources with Debian's aapt1 into target/resources.ap_, writes R for
the app and for each library package, and tells Robolectric where the resources are.
The libraries' res/ is written for aapt2 and newer SDKs; a copy of it is rewritten into the forms
aapt1 and framework-res.apk (API 29) accept.
"""
import glob
import os
import re
import shutil
import subprocess
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "com.bradebex.pointcompass"
OWN_R = {"androidx.cardview"}  # its R is src/main/java/androidx/cardview/R.java
TARGET = os.path.abspath("target")
GEN = os.path.join(TARGET, "generated-sources", "r")


def unpack(aar, classes_dir):
    """Unzips one AAR under target/aar/x and its classes into classes_dir; returns the folder."""
    folder = os.path.join(TARGET, "aar", "x", os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        z.extractall(folder)
    for jar in glob.glob(os.path.join(folder, "classes.jar")) + glob.glob(os.path.join(folder, "libs", "*.jar")):
        with zipfile.ZipFile(jar) as z:
            z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith("META-INF/")])
    return folder


def drop_repeated_attrs(styleable):
    seen = set()

    def once(m):
        if m.group(1) in seen:
            return ""
        seen.add(m.group(1))
        return m.group(0)
    return re.sub(r'<attr\b[^>]*?\bname="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', once, styleable, flags=re.S)


def framework_attr(tag):
    """An android: attr named again in a styleable takes no format; lStar (API 31) becomes an app
    attr, so that R.styleable.ColorStateListItem_android_lStar, which core reads, still exists."""
    if 'name="android:lStar"' in tag:
        return '<attr name="android_lStar" format="float"/>'
    return re.sub(r'\s+format="[^"]*"', "", tag) if 'name="android:' in tag else tag


def rewrite(text, values, macros):
    text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
    text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
    if not values:
        return re.sub(r"(?<![+\w:])@id/", "@+id/", text)
    text = re.sub(r"<macro [^>]*>.*?</macro>", "", text, flags=re.S)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r"<attr\b[^>]*>", lambda m: framework_attr(m.group(0)), text)
    return re.sub(r"<declare-styleable .*?</declare-styleable>", lambda m: drop_repeated_attrs(m.group(0)), text, flags=re.S)


def copy_res(src, dst, macros):
    for folder in sorted(os.listdir(src)):
        version = re.search(r"-v(\d+)\b", folder)
        if version and int(version.group(1)) > 29:
            continue
        os.makedirs(os.path.join(dst, folder))
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            if name.endswith(".xml"):
                with open(path, encoding="utf-8") as f:
                    text = rewrite(f.read(), folder.startswith("values"), macros)
                with open(os.path.join(dst, folder, name), "w", encoding="utf-8") as f:
                    f.write(text)
            else:
                shutil.copy(path, os.path.join(dst, folder, name))


def symbols(path):
    """R.txt rows by (class, name): (java type, value)."""
    table = {}
    with open(path) as f:
        for line in f:
            kind, cls, name, value = line.strip().split(" ", 3)
            table[(cls, name)] = (kind, value)
    return table


def write_r(package, names, table):
    classes = {}
    for cls, name in names:
        if (cls, name) in table:  # symbols only a dropped -v30+ folder defines are left out
            classes.setdefault(cls, []).append((name,) + table[(cls, name)])
    lines = ["package %s;" % package, "", "public final class R {"]
    for cls, fields in sorted(classes.items()):
        lines.append("  public static final class %s {" % cls)
        lines += ["    public static final %s %s = %s;" % (kind, name, value) for name, kind, value in fields]
        lines.append("  }")
    folder = os.path.join(GEN, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as f:
        f.write("\n".join(lines + ["}", ""]))


def main():
    for folder in (os.path.join(TARGET, "aar", "x"), os.path.join(TARGET, "res"), GEN):
        shutil.rmtree(folder, ignore_errors=True)
    classes = os.path.join(TARGET, "classes")
    main_aars = sorted(glob.glob(os.path.join(TARGET, "aar", "main", "*.aar")))
    libraries = [unpack(aar, classes) for aar in main_aars]
    names = {os.path.basename(aar) for aar in main_aars}
    for aar in glob.glob(os.path.join(TARGET, "aar", "test", "*.aar")):
        if os.path.basename(aar) not in names:
            unpack(aar, os.path.join(TARGET, "test-classes"))

    macros = {}
    for library in libraries:
        for values in glob.glob(os.path.join(library, "res", "values*", "*.xml")):
            with open(values, encoding="utf-8") as f:
                macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read()))
    for name, value in macros.items():
        while "@macro/" in value:
            value = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], value)
        macros[name] = value

    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
               "-I", FRAMEWORK, "-J", GEN, "-F", os.path.join(TARGET, "resources.ap_"),
               "--output-text-symbols", TARGET, "-A", "src/main/assets", "-S", "src/main/res"]
    packages = {}
    for library in libraries:
        if os.path.isdir(os.path.join(library, "res")):
            res = os.path.join(TARGET, "res", os.path.basename(library))
            copy_res(os.path.join(library, "res"), res, macros)
            command += ["-S", res]
        with open(os.path.join(library, "AndroidManifest.xml"), encoding="utf-8") as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        r_txt = os.path.join(library, "R.txt")
        if package not in OWN_R and os.path.exists(r_txt):
            packages.setdefault(package, set()).update(symbols(r_txt))
    os.makedirs(GEN, exist_ok=True)
    subprocess.run(command, check=True)

    table = symbols(os.path.join(TARGET, "R.txt"))
    for package, names in packages.items():
        write_r(package, sorted(names), table)

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n" % (
            os.path.abspath("src/main/AndroidManifest.xml"), os.path.join(TARGET, "resources.ap_"), PACKAGE))


if __name__ == "__main__":
    main()
