"""Builds the string table /l1 from the readable sources in src/main/strings (read in name order).

One string a line; lines starting with '#' and blank lines are skipped. Layout read by
MainCanvas.loadLevelData and lookupString: the string count (2 bytes, little endian), one
16-bit little-endian offset a string plus the end offset (5548 in all), then one byte a character.
"""
import glob, os, struct, sys

OFFSETS, TEXT_START, FILE_SIZE = 5548, 11098, 77858

def build(source_dir, out_path):
    strings = []
    for name in sorted(glob.glob(os.path.join(source_dir, '*.txt'))):
        for line in open(name, encoding='ascii'):
            line = line.rstrip('\n')
            if line.strip() and not line.startswith('#'):
                strings.append(line)
    if len(strings) != OFFSETS - 1:
        sys.exit('l1: %d strings, the table holds %d' % (len(strings), OFFSETS - 1))
    offsets, text = [], b''
    for s in strings:
        offsets.append(len(text))
        text += s.encode('ascii')
    offsets.append(len(text))
    if TEXT_START + len(text) > FILE_SIZE:
        sys.exit('l1: %d bytes of text, room for %d' % (len(text), FILE_SIZE - TEXT_START))
    for i, o in enumerate(offsets[:-1]):
        # lookupString lifts an offset below its own table position by 65536
        if (o < 65536) != (o % 65536 >= 2 * i):
            sys.exit('l1: string %d cannot be addressed at offset %d' % (i, o))
    data = struct.pack('<h', len(strings)) + b''.join(struct.pack('<H', o % 65536) for o in offsets)
    os.makedirs(os.path.dirname(out_path), exist_ok=True)
    open(out_path, 'wb').write(data + text)

if __name__ == '__main__':
    build(sys.argv[1], sys.argv[2])
