"""Writes every resource the game loads into src/main/resources (run from anywhere).

Placeholder art: PNGs and sprite sheets of one plain colour a picture (a frame, for sheets).
Fonts: real glyphs, written below as rows of '#' (one glyph a line: the character, then its rows).
Sheet and font format (read by LevelData): byte n, n ARGB ints (entry 0 transparent), short frame
count, then per frame: width, height (unsigned bytes), x and y offset (signed bytes), width*height
palette indexes. /f.mid: 16 silent MIDI files of the lengths in MainCanvas.resourceSizes.
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# 3x5 capitals, lowercase with one descender row: 6 rows, top-aligned
FONTMID = """
A .#. #.# ### #.# #.#
B ##. #.# ##. #.# ##.
C .## #.. #.. #.. .##
D ##. #.# #.# #.# ##.
E ### #.. ##. #.. ###
F ### #.. ##. #.. #..
G .## #.. #.# #.# .##
H #.# #.# ### #.# #.#
I ### .#. .#. .#. ###
J ..# ..# ..# #.# .#.
K #.# #.# ##. #.# #.#
L #.. #.. #.. #.. ###
M #...# ##.## #.#.# #...# #...#
N #..# ##.# #.## #..# #..#
O .#. #.# #.# #.# .#.
P ##. #.# ##. #.. #..
Q .#. #.# #.# ##. .##
R ##. #.# ##. #.# #.#
S .## #.. .#. ..# ##.
T ### .#. .#. .#. .#.
U #.# #.# #.# #.# ###
V #.# #.# #.# #.# .#.
W #...# #...# #.#.# ##.## #...#
X #.# #.# .#. #.# #.#
Y #.# #.# .#. .#. .#.
Z ### ..# .#. #.. ###
0 ### #.# #.# #.# ###
1 .#. ##. .#. .#. ###
2 ##. ..# .#. #.. ###
3 ##. ..# .#. ..# ##.
4 #.# #.# ### ..# ..#
5 ### #.. ##. ..# ##.
6 .## #.. ### #.# ###
7 ### ..# .#. .#. .#.
8 ### #.# ### #.# ###
9 ### #.# ### ..# ##.
. . . . . #
, .. .. .. .. .# #.
/ ..# ..# .#. #.. #..
= ... ### ... ### ...
+ ... .#. ### .#. ...
! # # # . #
: . # . # .
? ##. ..# .#. ... .#.
' # # . . .
a ... .## #.# #.# .##
b #.. ##. #.# #.# ##.
c ... .## #.. #.. .##
d ..# .## #.# #.# .##
e ... .#. ### #.. .##
f ..# .#. ### .#. .#.
g ... .## #.# .## ..# ##.
h #.. ##. #.# #.# #.#
i # . # # #
j .# .. .# .# .# #.
k #.. #.# ##. #.# #.#
l # # # # #
m ..... ####. #.#.# #.#.# #.#.#
n ... ##. #.# #.# #.#
o ... .#. #.# #.# .#.
p ... ##. #.# #.# ##. #..
q ... .## #.# #.# .## ..#
r ... #.# ##. #.. #..
s ... .## #.. ..# ##.
t .#. ### .#. .#. ..#
u ... #.# #.# #.# .##
v ... #.# #.# #.# .#.
w ..... #...# #.#.# #.#.# .#.#.
x ... #.# .#. .#. #.#
y ... #.# #.# .## ..# ##.
z ... ### ..# .#. ###
"""

# 5x7 capitals, lowercase with one descender row: 8 rows, top-aligned
FONT5 = """
A .###. #...# #...# ##### #...# #...# #...#
B ####. #...# #...# ####. #...# #...# ####.
C .###. #...# #.... #.... #.... #...# .###.
D ####. #...# #...# #...# #...# #...# ####.
E ##### #.... #.... ####. #.... #.... #####
F ##### #.... #.... ####. #.... #.... #....
G .###. #...# #.... #.### #...# #...# .####
H #...# #...# #...# ##### #...# #...# #...#
I ### .#. .#. .#. .#. .#. ###
J ..### ...#. ...#. ...#. ...#. #..#. .##..
K #...# #..#. #.#.. ##... #.#.. #..#. #...#
L #.... #.... #.... #.... #.... #.... #####
M #...# ##.## #.#.# #.#.# #...# #...# #...#
N #...# ##..# ##..# #.#.# #..## #..## #...#
O .###. #...# #...# #...# #...# #...# .###.
P ####. #...# #...# ####. #.... #.... #....
Q .###. #...# #...# #...# #.#.# #..#. .##.#
R ####. #...# #...# ####. #.#.. #..#. #...#
S .###. #...# #.... .###. ....# #...# .###.
T ##### ..#.. ..#.. ..#.. ..#.. ..#.. ..#..
U #...# #...# #...# #...# #...# #...# .###.
V #...# #...# #...# #...# #...# .#.#. ..#..
W #...# #...# #...# #.#.# #.#.# ##.## #...#
X #...# #...# .#.#. ..#.. .#.#. #...# #...#
Y #...# #...# .#.#. ..#.. ..#.. ..#.. ..#..
Z ##### ....# ...#. ..#.. .#... #.... #####
0 .###. #...# #..## #.#.# ##..# #...# .###.
1 ..#.. .##.. ..#.. ..#.. ..#.. ..#.. .###.
2 .###. #...# ....# ...#. ..#.. .#... #####
3 ####. ....# ....# .###. ....# ....# ####.
4 ...#. ..##. .#.#. #..#. ##### ...#. ...#.
5 ##### #.... ####. ....# ....# #...# .###.
6 .###. #.... #.... ####. #...# #...# .###.
7 ##### ....# ...#. ..#.. .#... .#... .#...
8 .###. #...# #...# .###. #...# #...# .###.
9 .###. #...# #...# .#### ....# ....# .###.
. .. .. .. .. .. ## ##
, .. .. .. .. .. .# .# #.
/ ....# ....# ...#. ..#.. .#... #.... #....
= ..... ..... ##### ..... ##### ..... .....
+ ..... ..#.. ..#.. ##### ..#.. ..#.. .....
! # # # # # . #
: .. ## ## .. ## ## ..
? .###. #...# ....# ...#. ..#.. ..... ..#..
' # # . . . . .
a ..... ..... .###. ....# .#### #...# .####
b #.... #.... ####. #...# #...# #...# ####.
c ..... ..... .###. #.... #.... #...# .###.
d ....# ....# .#### #...# #...# #...# .####
e ..... ..... .###. #...# ##### #.... .###.
f ..## .#.. .#.. ###. .#.. .#.. .#..
g ..... ..... .#### #...# #...# .#### ....# .###.
h #.... #.... #.##. ##..# #...# #...# #...#
i # . # # # # #
j ...# .... ..## ...# ...# ...# #..# .##.
k #... #... #..# #.#. ##.. #.#. #..#
l #. #. #. #. #. #. .#
m ..... ..... ####. #.#.# #.#.# #.#.# #.#.#
n ..... ..... #.##. ##..# #...# #...# #...#
o ..... ..... .###. #...# #...# #...# .###.
p ..... ..... ####. #...# #...# ####. #.... #....
q ..... ..... .#### #...# #...# .#### ....# ....#
r ..... ..... #.##. ##..# #.... #.... #....
s ..... ..... .#### #.... .###. ....# ####.
t .#.. .#.. ###. .#.. .#.. .#.# ..#.
u ..... ..... #...# #...# #...# #..## .##.#
v ..... ..... #...# #...# #...# .#.#. ..#..
w ..... ..... #...# #...# #.#.# #.#.# .#.#.
x ..... ..... #...# .#.#. ..#.. .#.#. #...#
y ..... ..... #...# #...# #...# .#### ....# .###.
z ..... ..... ##### ...#. ..#.. .#... #####
"""

ORDER = 'ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,/=+!:?\'abcdefghijklmnopqrstuvwxyz'  # MainCanvas.charCodes


def sheet(palette, frames):
    """palette: ARGB ints after the transparent entry; frames: (w, h, dx, dy, index bytes)."""
    out = struct.pack('>B', len(palette) + 1) + struct.pack('>%dI' % (len(palette) + 1), 0, *[c & 0xffffffff for c in palette])
    out += struct.pack('>H', len(frames))
    for w, h, dx, dy, px in frames:
        out += struct.pack('>BBbb', w, h, dx, dy) + bytes(px)
    return out


def font(text, height, highlight):
    """Body in index 2 (index 3 on the top row of body pixels if highlight), outline in index 1."""
    glyphs = dict((line[0], line[2:].split()) for line in text.strip().split('\n'))
    assert sorted(glyphs) == sorted(ORDER)
    frames = []
    for ch in ORDER:
        rows = glyphs[ch]
        w = len(rows[0])
        body = set((x + 1, y + 1) for y, r in enumerate(rows) for x, c in enumerate(r) if c == '#')
        top = min(y for x, y in body)
        px = []
        for y in range(height + 2):
            for x in range(w + 2):
                if (x, y) in body:
                    px.append(3 if highlight and y == top else 2)
                elif any((x + i, y + j) in body for i in (-1, 0, 1) for j in (-1, 0, 1)):
                    px.append(1)
                else:
                    px.append(0)
        frames.append((w + 2, height + 2, 0, 0, px))
    pal = [0xff000000, 0xffffffff] + ([0xffffffff] if highlight else [])
    return sheet(pal, frames)


def plain(sizes, colours):
    """A sheet of plain frames: sizes are (w, h, dx, dy); frame i has colour colours[i]."""
    return sheet([0xff000000 | c for c in colours], [(w, h, dx, dy, [i + 1] * (w * h)) for i, (w, h, dx, dy) in enumerate(sizes)])


def png(w, h, colour_at):
    """An RGB PNG; colour_at(x) gives the colour of column x (all rows alike)."""
    row = b'\0' + b''.join(struct.pack('>I', colour_at(x))[1:] for x in range(w))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


def silent_midi(size):
    """A format-0 MIDI file of exactly size bytes: one text event pads it, the track lasts 96 ticks."""
    rest = size - 14 - 8 - 4  # header, track header, end of track
    for vl in (1, 2):
        n = rest - 3 - vl
        var = bytes([n]) if n < 128 else bytes([0x80 | n >> 7, n & 0x7f])
        if len(var) == vl:
            track = b'\0\xff\x01' + var + b' ' * n + b'\x60\xff\x2f\0'
            return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track
    raise ValueError(size)


# plain placeholder pictures: name, width, height, colour
PICTURES = [
    ('splash', 176, 204, 0x3c5078), ('lose', 176, 204, 0x6e3232), ('winners', 176, 204, 0x786428),
    ('gool', 176, 204, 0x326e3c), ('desBkg', 176, 204, 0x285a32),
    ('banda_menu_splash', 176, 38, 0x28285a), ('arws_menu_splash', 18, 15, 0xc8aa3c),
    ('bkground_01', 176, 37, 0x463264), ('bkground_02', 56, 158, 0x32465a), ('bkground_03', 120, 158, 0x3c3c64),
    ('bkground_04_tile', 8, 9, 0x5a3c3c), ('level_bars', 112, 31, 0x505a3c), ('level_bars_select', 112, 29, 0x967828),
    ('turn_finals', 42, 40, 0x785028),
    ('quest_cell', 176, 65, 0x283c64), ('answer_cell', 126, 104, 0x32506e), ('select_l', 8, 27, 0xb48c28),
    ('select_r', 8, 27, 0xb48c28), ('clock', 40, 37, 0x64646e), ('help_cell', 176, 37, 0x3c3250),
    ('coin_icon', 34, 28, 0x968232), ('coin_icon_dsbl', 34, 28, 0x5a5a50),
    ('coach_icon', 34, 28, 0x3c6e8c), ('coach_icon_dsbl', 34, 28, 0x505a5a),
    ('audience_icon', 34, 28, 0x784682), ('audience_icon_dsbl', 34, 28, 0x5a505a),
    ('arcade_icon', 34, 25, 0x3c825a), ('arcade_icon_dsbl', 34, 25, 0x505a50), ('lock_icon', 16, 20, 0x8c3c3c),
    ('arws_help', 15, 10, 0xaa9646), ('corr_fr', 144, 55, 0x463c6e), ('corr_line', 134, 2, 0xc8c878),
    ('corr_r', 128, 32, 0x963c3c), ('corr_g', 128, 32, 0x3c8246), ('wrong_r', 110, 32, 0x8c3228),
    ('wrong_g', 110, 32, 0x506e3c), ('timesup_r', 134, 36, 0x8c5028), ('timesup_g', 134, 36, 0x466e46),
    ('fans', 125, 60, 0x6e5a3c),
]


def main():
    files = {
        'fontmid': font(FONTMID, 6, True),
        'font5': font(FONT5, 8, False),
        'logo1': plain([(176, 40, 0, 0)], [0x5a4628]),
        # cups 1-3 front, then side views; drawn centred on the given point
        'cupe': plain([(32, 40, -16, -20)] * 3 + [(22, 30, -11, -15)] * 3,
                      [0xa08c3c, 0x8c8c96, 0x8c5a32, 0x78693c, 0x6e6e78, 0x6e4628]),
        # frame 0 the referee, 1-14 the small parts placed around him
        'referee': plain([(18, 60, 0, 0)] + [(8, 10, 0, 0)] * 14,
                         [0x3c3c3c] + [0x64 + 8 * i << 16 | 0x5a << 8 | 0x96 - 4 * i for i in range(14)]),
        'pen_p': plain([(24, 56, 0, 0)] * 8, [0x8c3232 + 0x0a0000 * i for i in range(8)]),
        'pen_g': plain([(30, 36, 0, 0)] * 6 + [(8, 8, 0, 0)], [0x32648c + 0x000a00 * i for i in range(6)] + [0xdcdcdc]),
        'kit.png': png(60 * 50, 80, lambda x: 0x283c50 + (x // 60) * 0x010201),
        'f.mid': b''.join(silent_midi(n) for n in
                          (3606, 222, 1290, 80, 112, 545, 104, 353, 353, 854, 205, 205, 110, 525, 878, 1397)),
    }
    for name, w, h, colour in PICTURES:
        files[name + '.png'] = png(w, h, lambda x, c=colour: c)
    os.makedirs(OUT, exist_ok=True)
    for name, data in sorted(files.items()):
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
    print('%d files written to %s' % (len(files), os.path.normpath(OUT)))


main()
