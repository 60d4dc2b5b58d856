#!/usr/bin/env python3
"""Builds target/resources.ap_ with aapt, every resource in src/main/res pinned to the id that the
hand-written R.java gives it; exits 1 when aapt's ids and R.java disagree.
Usage (from the project root): python3 tools/resources.py FRAMEWORK_RES_APK"""
import glob, os, re, subprocess, sys

R_JAVA = "src/main/java/com/star/weiyoushejiao/R.java"
RES = "src/main/res"
OUT = "target/public-res/values"


def r_values(path):
    text = open(path, encoding="utf-8").read()
    found = {}
    for block in re.finditer(r"class (\w+) \{(.*?)\n\s*\}", text, re.S):
        kind = block.group(1)
        if kind == "styleable":
            continue
        for name, value in re.findall(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", block.group(2)):
            found[(kind, name)] = int(value, 0)
    return found


def present():
    names = {}
    for d in glob.glob(RES + "/*/"):
        kind = os.path.basename(d.rstrip("/")).split("-")[0]
        for f in os.listdir(d):
            if kind == "values":
                xml = open(os.path.join(d, f), encoding="utf-8").read()
                for tag, name in re.findall(r'<(string|color|dimen|style|string-array|integer-array|array|attr|bool|integer)\s+name="([^"]+)"', xml):
                    kind2 = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                    names[(kind2, name.replace(".", "_"))] = name
                for name in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', xml):
                    names[(name[0], name[1])] = name[1]
            else:
                names[(kind, f.split(".")[0])] = f.split(".")[0]
    return names


def main():
    ours = r_values(R_JAVA)
    have = present()
    os.makedirs(OUT, exist_ok=True)
    os.makedirs("target/aapt-r", exist_ok=True)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for (kind, name), value in sorted(ours.items()):
        if kind == "id" and (kind, name) not in have:
            lines.append('  <item type="id" name="%s"/>' % name)
        if kind == "id" or (kind, name) in have:
            lines.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, have.get((kind, name), name), value))
    lines.append("</resources>")
    open(OUT + "/public.xml", "w", encoding="utf-8").write("\n".join(lines) + "\n")
    subprocess.run(["aapt", "package", "-f", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
                    "-S", RES, "-S", os.path.dirname(OUT), "-I", sys.argv[1],
                    "-F", "target/resources.ap_", "-J", "target/aapt-r"], check=True)
    theirs = r_values(glob.glob("target/aapt-r/**/R.java", recursive=True)[0])
    bad = ["%s.%s: R.java 0x%08x, aapt 0x%08x" % (k[0], k[1], ours[k], v)
           for k, v in theirs.items() if k in ours and ours[k] != v]
    if bad:
        sys.exit("resource ids disagree with R.java:\n" + "\n".join(bad))


main()
