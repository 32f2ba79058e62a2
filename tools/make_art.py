#!/usr/bin/env python3
"""Writes the blank placeholder art in StageData's format into src/main/resources:
the table 3000213, the 109 groups 3000214..3000280 and the image 22090281 (a light-grey PNG)."""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")
W, H = 8, 6


def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    rows = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def table():
    out = struct.pack(">8h", *[0] * 8)                   # 8 empty palettes
    out += struct.pack(">9h", 295, *[0] * 8)              # groupSizes: sprite 0 -> image 571015809
    out += struct.pack(">hb", 0, -1) * 327                 # sprites: image 0, no palette
    # cells, transform 0: cell 0 alone on sprite 0, the unused rest on sprite 1, so that freeing
    # them (StageData.deactivate) never frees the Cell that cell 0 shares by sprite
    out += struct.pack(">hb", 0, 0) + struct.pack(">hb", 1, 0) * 607
    out += struct.pack(">33h", *[0] * 33)                 # empty position groups
    return out


def group():
    out = struct.pack(">h", 64)                            # 64 frames of one part, centred
    out += struct.pack(">bhhh", 1, 0, -(W // 2), -(H // 2)) * 64
    out += struct.pack(">h", 12)                           # animation 0: 64 frames, 1..11: 8 frames
    for a in range(12):
        n = 64 if a == 0 else 8
        out += struct.pack(">b", n) + b"".join(struct.pack(">hh", i, 10) for i in range(n))  # 100 ms
    mask = struct.pack(">Hh", 608, 1) + b"\x01" + bytes((608 + 7) // 8 - 1)  # holds cell 0
    out += struct.pack(">b", 6) + (mask + b"\0") * 6       # 6 steps, extras 0
    return out


def main():
    def write(res_id, data):
        with open(os.path.join(OUT, "%x" % res_id), "wb") as f:
            f.write(data)
    os.makedirs(OUT, exist_ok=True)
    write(50332179, table())
    for g in range(109):
        write(50332180 + g, group())
    write(571015809, png(W, H, (0xc8, 0xc8, 0xc8)))


if __name__ == "__main__":
    main()
