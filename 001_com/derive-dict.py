"""Derives the pinyin engine's dictionaries (001_com/src/main/dict) from Debian's pinyin-database
(main.db: phrases, frequencies and their initial/final ids) and HanLP's pinyin.txt
(com.hankcs:hanlp:portable-1.8.4), which spells what those ids are and checks every reading."""
import collections, re, sqlite3, sys

DB = '/usr/share/pinyin-database/main.db'
HANLP = sys.argv[1]
OUT = sys.argv[2]
COUNTS = [1000, 1500, 250, 75]   # entries taken from py_phrase_0..3 (1 to 4 syllables)
PER_SYLLABLE = 3                 # characters added for a syllable the counts above leave out
INITIALS = ['zh', 'ch', 'sh', 'b', 'p', 'm', 'f', 'd', 't', 'n', 'l', 'g', 'k', 'h', 'j', 'q', 'x',
            'r', 'z', 'c', 's', 'y', 'w']

readings = {}
for line in open(HANLP, encoding='utf-8'):
    key, sep, value = line.rstrip('\n').partition('=')
    if sep:
        readings[key] = [re.sub(r'\d', '', p) for p in value.split(',')]
mandarin = {p for value in readings.values() for p in value}


def split_reading(p):
    for i in INITIALS:
        if p.startswith(i) and len(p) > len(i):
            return i, p[len(i):]
    return '', p


db = sqlite3.connect(DB)
# what each initial id and final id spells: the vote of the HanLP readings of the single
# characters that carry it
initial_votes = collections.defaultdict(collections.Counter)
final_votes = collections.defaultdict(collections.Counter)
for phrase, s, y in db.execute('select phrase, s0, y0 from py_phrase_0'):
    for p in set(readings.get(phrase, [])):
        i, f = split_reading(p)
        initial_votes[s][i] += 1
        final_votes[y][f] += 1
initial = {k: v.most_common(1)[0][0] for k, v in initial_votes.items()}
final = {k: v.most_common(1)[0][0] for k, v in final_votes.items()}


def spell(s, y):
    """The syllable of an initial and a final id, in HanLP's spelling (v for u-umlaut)."""
    if s not in initial or y not in final:
        return None
    i, f = initial[s], final[y]
    for candidate in (i + f, i + f.replace('v', 'u'), i + f.replace('u', 'v')):
        if candidate in mandarin:
            return candidate
    return None


def entry(row, n):
    phrase, freq = row[0], row[1]
    if len(phrase) != n:
        return None
    syllables = [spell(row[2 + 2 * k], row[3 + 2 * k]) for k in range(n)]
    if None in syllables:
        return None
    # the reading must agree with HanLP: the word's own reading, or a reading of each character
    if (n == 1 or readings.get(phrase) != syllables) \
            and any(syllables[k] not in readings.get(phrase[k], []) for k in range(n)):
        return None
    return phrase, "'".join(syllables), freq


tables = []
for t in range(4):
    rows = db.execute('select * from py_phrase_%d order by freq desc' % t)
    tables.append([e for e in (entry(r, t + 1) for r in rows) if e])

words = [e for t in range(4) for e in tables[t][:COUNTS[t]]]
# every syllable gets its most frequent characters
covered = collections.Counter(e[1] for e in words if len(e[0]) == 1)
extra = []
for e in tables[0][COUNTS[0]:]:
    if covered[e[1]] < PER_SYLLABLE and not any(e[1] == w[1] for w in tables[0][:COUNTS[0]]):
        covered[e[1]] += 1
        extra.append(e)
words[COUNTS[0]:COUNTS[0]] = extra
syllables = sorted({e[1] for e in tables[0]} & set(covered))

known = {e[0] for e in words}
pairs = []
for word, _, _ in words:
    if len(word) < 2:
        continue
    nexts = {}
    for t in range(len(word), 4):
        for phrase, freq in db.execute('select phrase, freq from py_phrase_%d where phrase like ?' % t,
                                        (word + '%',)):
            rest = phrase[len(word):]
            if phrase.startswith(word) and 0 < len(rest) <= 2 and rest in known:
                nexts[rest] = max(freq, nexts.get(rest, 0))
    for rest, freq in sorted(nexts.items(), key=lambda x: -x[1])[:2]:
        pairs.append('%s %s %d' % (word, rest, freq))

with open(OUT + '/dict.trie', 'w') as f:
    f.write(''.join(s + '\n' for s in syllables))
with open(OUT + '/dict.txt', 'w', encoding='utf-8') as f:
    f.write(''.join('%s %s\n' % (w, p) for w, p, _ in words))
with open(OUT + '/dict.uni', 'w') as f:
    f.write(''.join('%d\n' % freq for _, _, freq in words))
with open(OUT + '/dict.mul', 'w', encoding='utf-8') as f:
    f.write(''.join(p + '\n' for p in pairs))
print(len(syllables), len(words), len(extra), len(pairs))
print('initials', sorted(initial.items()))
print('finals', sorted(final.items()))
