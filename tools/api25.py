#!/usr/bin/env python3
"""Makes the API 25 jar that javac compiles against hide what the SDK hides.

android-all holds the framework's hidden members too, some of them public; an app class that
declares a method of the same signature with less access (as the SDK allows, since the SDK does
not show the hidden one) fails to compile. This marks each such hidden method private in the copy
of the jar, so that app classes neither inherit nor override it, as with the SDK.
usage: api25.py JAR
"""
import struct, sys, zipfile, os

HIDDEN = {
    "android/view/View.class": [("onActivityResult", "(IILandroid/content/Intent;)V")],
    "android/widget/LinearLayout.class": [("hasDividerBeforeChildAt", "(I)Z")],
    "android/webkit/WebChromeClient.class": [
        ("openFileChooser", "(Landroid/webkit/ValueCallback;Ljava/lang/String;Ljava/lang/String;)V")],
}

def hide(data, methods):
    data = bytearray(data)
    count = struct.unpack_from(">H", data, 8)[0]
    pool, pos, i = {}, 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack_from(">H", data, pos + 1)[0]
            pool[i] = data[pos + 3:pos + 3 + length].decode("utf-8", "replace")
            pos += 3 + length
        elif tag in (3, 4, 9, 10, 11, 12, 17, 18):
            pos += 5
        elif tag in (5, 6):
            pos += 9
            i += 1
        elif tag in (7, 8, 16, 19, 20):
            pos += 3
        elif tag == 15:
            pos += 4
        else:
            raise ValueError("constant tag %d" % tag)
        i += 1
    pos += 6
    interfaces = struct.unpack_from(">H", data, pos)[0]
    pos += 2 + 2 * interfaces

    def members(pos, patch):
        n = struct.unpack_from(">H", data, pos)[0]
        pos += 2
        for _ in range(n):
            access, name, desc, attrs = struct.unpack_from(">HHHH", data, pos)
            if patch and (pool[name], pool[desc]) in methods:
                struct.pack_into(">H", data, pos, (access & ~0x0005) | 0x0002)
            pos += 8
            for _ in range(attrs):
                pos += 6 + struct.unpack_from(">I", data, pos + 2)[0]
        return pos

    pos = members(pos, False)
    members(pos, True)
    return bytes(data)

def main(jar):
    tmp = jar + ".tmp"
    with zipfile.ZipFile(jar) as src, zipfile.ZipFile(tmp, "w", zipfile.ZIP_DEFLATED) as dst:
        for item in src.infolist():
            data = src.read(item.filename)
            if item.filename in HIDDEN:
                data = hide(data, HIDDEN[item.filename])
            dst.writestr(item, data)
    os.replace(tmp, jar)

if __name__ == "__main__":
    main(sys.argv[1])
