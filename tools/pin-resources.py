#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the given com.dravator.uaesdk.R.

Every id of the given R is declared (ids.xml) and every resource that src/main/res defines and
the given R names is pinned to the R's value (public.xml), so that aapt gives the app's R the
same numbers. Run it after adding or removing a resource:  python3 tools/pin-resources.py
"""
import os, re, glob

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
RES = os.path.join(ROOT, "src/main/res")
given = {}
kind = None
for line in open(os.path.join(ROOT, "src/main/java/com/dravator/uaesdk/R.java")):
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.search(r"static final int (\w+) = (0x[0-9a-fA-F]+);", line)
    # aapt 1 aborts ("First type is not attr!") unless attr is type 0x01, which the given R gives
    # to anim (attr is 0x04 there): neither can keep its number, so both are left unpinned.
    if m and kind not in ("styleable", "attr", "anim"):
        given[(kind, m.group(1))] = m.group(2)

defined = set()
for path in glob.glob(os.path.join(RES, "*/*")):
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    name = os.path.basename(path)
    if name in ("public.xml", "ids.xml"):
        continue
    text = open(path, errors="ignore").read() if path.endswith(".xml") else ""
    if folder == "values":
        for tag, n in re.findall(r"<(\w[\w-]*)\s[^>]*?name=\"([^\"]+)\"", text):
            t = {"string-array": "array", "integer-array": "array", "declare-styleable": None,
                 "item": None, "public": None}.get(tag, tag)
            if t:
                defined.add((t, n.replace(".", "_")))
        for n in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"([^\"]+)\"", text):
            defined.add(n)
    else:
        defined.add((folder, name.split(".")[0]))
    defined.update(("id", n) for n in re.findall(r"@\+id/(\w+)", text))

ids = sorted(n for (k, n) in given if k == "id")
with open(os.path.join(RES, "values/ids.xml"), "w") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin-resources.py: the ids of the given com.dravator.uaesdk.R. -->\n<resources>\n')
    f.writelines(f'    <item type="id" name="{n}"/>\n' for n in ids)
    f.write("</resources>\n")
defined.update(("id", n) for n in ids)
with open(os.path.join(RES, "values/public.xml"), "w") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin-resources.py: each resource pinned to the id of the given com.dravator.uaesdk.R. -->\n<resources>\n')
    for (k, n) in sorted(given):
        if (k, n) in defined:
            f.write(f'    <public type="{k}" name="{n}" id="{given[(k, n)]}"/>\n')
    f.write("</resources>\n")
