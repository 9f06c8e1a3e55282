/*
 * nl_ime_pinyin: the pinyin decoding engine behind com.nl.ime.pinyin.PinyinEngine.
 *
 * Dictionaries (plain text, UTF-8, one entry a line):
 *   dict.trie   the valid pinyin syllables ("v" stands for u-umlaut)
 *   dict.txt    words: "hanzi syl'syl'..."
 *   dict.index  the T9 keys: "digit letters"
 *   dict.uni    the frequency of each word of dict.txt, in its order
 *   dict.mul    word pairs for prediction: "word next frequency"
 *   user.dic    learned words: "hanzi syl'syl'... count"
 *
 * Input is letters (full pinyin) or the digits 2-9 (T9). Candidates are the words whose syllables
 * spell the start of the input not yet turned into chosen words (the last syllable may be
 * incomplete), with the letters after them still splitting into syllables; longest first, then
 * exact before incomplete, learned before dictionary words, then the most frequent. In T9 the
 * leading digits can be fixed to one spelling (a pinyin option), which narrows the candidates.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define F(name) Java_com_nl_ime_pinyin_PinyinEngine_##name

#define MAX_SYL 512
#define MAX_SYL_LEN 8
#define MAX_WORD_SYL 8
#define MAX_INPUT 64
#define MAX_RESULTS 400
#define MAX_OPTIONS 32
#define MAX_CHOSEN 32

enum { STATE_IDLE = 0, STATE_DECODING = 1, STATE_PREDICTING = 2 };

typedef struct {
    jchar *hz;
    int hzlen;
    int nsyl;
    short syl[MAX_WORD_SYL];
    int freq;
    int user;
} Word;

typedef struct {
    jchar *first;
    int firstlen;
    jchar *next;
    int nextlen;
    int freq;
} Pair;

typedef struct {
    Word *items;
    int count;
    int cap;
} WordList;

typedef struct {
    const Word *word;
    int consumed; /* input chars the word takes */
    int exact;    /* its last syllable is complete */
    int full;     /* it takes all of the remaining input */
} Result;

typedef struct {
    jchar hz[MAX_WORD_SYL * 2];
    int hzlen;
    int nsyl;
    short syl[MAX_WORD_SYL];
    int consumed;
} Chosen;

typedef struct {
    short syl;
    int consumed;
} Fixed;

static char syllables[MAX_SYL][MAX_SYL_LEN];
static char syllableDigits[MAX_SYL][MAX_SYL_LEN];
static int syllableCount;
static char letterDigit[26];
static WordList dict;
static Pair *pairs;
static int pairCount;
static WordList user;
static char userPath[1024];

static char input[MAX_INPUT + 1];
static int inputLen;
static int validLen; /* input chars that fit syllables */
static Chosen chosen[MAX_CHOSEN];
static int chosenCount;
static Fixed fixed[MAX_CHOSEN];
static int fixedCount;
static int state;
static Result results[MAX_RESULTS];
static int resultCount;
static const Pair *predictions[MAX_RESULTS];
static int predictionCount;
static short options[MAX_OPTIONS];
static int optionCount;

/* ---------- text helpers ---------- */

static int utf8ToUtf16(const char *s, jchar *out, int max) {
    int n = 0;
    const unsigned char *p = (const unsigned char *) s;
    while (*p && n < max) {
        unsigned int c;
        if (*p < 0x80) {
            c = *p++;
        } else if ((*p & 0xE0) == 0xC0 && p[1]) {
            c = ((p[0] & 0x1F) << 6) | (p[1] & 0x3F);
            p += 2;
        } else if ((*p & 0xF0) == 0xE0 && p[1] && p[2]) {
            c = ((p[0] & 0x0F) << 12) | ((p[1] & 0x3F) << 6) | (p[2] & 0x3F);
            p += 3;
        } else if ((*p & 0xF8) == 0xF0 && p[1] && p[2] && p[3]) {
            c = ((p[0] & 0x07) << 18) | ((p[1] & 0x3F) << 12) | ((p[2] & 0x3F) << 6) | (p[3] & 0x3F);
            p += 4;
        } else {
            return -1;
        }
        if (c >= 0x10000) {
            if (n + 2 > max) {
                break;
            }
            c -= 0x10000;
            out[n++] = (jchar) (0xD800 + (c >> 10));
            out[n++] = (jchar) (0xDC00 + (c & 0x3FF));
        } else {
            out[n++] = (jchar) c;
        }
    }
    return n;
}

static int utf16ToUtf8(const jchar *s, int len, char *out, int max) {
    int n = 0;
    for (int i = 0; i < len; i++) {
        unsigned int c = s[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < len) {
            c = 0x10000 + ((c - 0xD800) << 10) + (s[++i] - 0xDC00);
        }
        if (n + 4 >= max) {
            break;
        }
        if (c < 0x80) {
            out[n++] = (char) c;
        } else if (c < 0x800) {
            out[n++] = (char) (0xC0 | (c >> 6));
            out[n++] = (char) (0x80 | (c & 0x3F));
        } else if (c < 0x10000) {
            out[n++] = (char) (0xE0 | (c >> 12));
            out[n++] = (char) (0x80 | ((c >> 6) & 0x3F));
            out[n++] = (char) (0x80 | (c & 0x3F));
        } else {
            out[n++] = (char) (0xF0 | (c >> 18));
            out[n++] = (char) (0x80 | ((c >> 12) & 0x3F));
            out[n++] = (char) (0x80 | ((c >> 6) & 0x3F));
            out[n++] = (char) (0x80 | (c & 0x3F));
        }
    }
    out[n] = 0;
    return n;
}

static jchar *copyChars(const jchar *s, int len) {
    jchar *c = (jchar *) malloc(sizeof(jchar) * (len > 0 ? len : 1));
    memcpy(c, s, sizeof(jchar) * len);
    return c;
}

static void chomp(char *line) {
    size_t n = strlen(line);
    while (n > 0 && (line[n - 1] == '\n' || line[n - 1] == '\r' || line[n - 1] == ' ')) {
        line[--n] = 0;
    }
}

static FILE *openPath(JNIEnv *env, jstring path, const char *mode, char *copy, size_t copyLen) {
    if (path == NULL) {
        return NULL;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (copy != NULL) {
        snprintf(copy, copyLen, "%s", p);
    }
    FILE *f = fopen(p, mode);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return f;
}

/* ---------- syllables ---------- */

static int findSyllable(const char *s, int len) {
    for (int i = 0; i < syllableCount; i++) {
        if ((int) strlen(syllables[i]) == len && strncmp(syllables[i], s, len) == 0) {
            return i;
        }
    }
    return -1;
}

static int isSyllablePrefix(const char *s, int len) {
    for (int i = 0; i < syllableCount; i++) {
        if ((int) strlen(syllables[i]) > len && strncmp(syllables[i], s, len) == 0) {
            return 1;
        }
    }
    return 0;
}

static int isDigitInput(char c) {
    return c >= '2' && c <= '9';
}

/* Does the T9 digit string of syllable i start with d[0..len)? */
static int digitsMatch(int i, const char *d, int len, int exact) {
    int sl = (int) strlen(syllableDigits[i]);
    if (exact ? sl != len : sl < len) {
        return 0;
    }
    return strncmp(syllableDigits[i], d, len) == 0;
}

static int isDigitPrefix(const char *d, int len) {
    for (int i = 0; i < syllableCount; i++) {
        if (digitsMatch(i, d, len, 0) && (int) strlen(syllableDigits[i]) > len) {
            return 1;
        }
    }
    return 0;
}

/*
 * Splits s[0..len) into syllables, the longest first, letting the last one be incomplete.
 * Fills ends[] with the end of each piece and returns their number, or -1 when it cannot.
 */
static int split(const char *s, int len, int digits, int *ends, int depth) {
    if (len == 0) {
        return 0;
    }
    if (depth >= MAX_INPUT) {
        return -1;
    }
    for (int l = len < MAX_SYL_LEN - 1 ? len : MAX_SYL_LEN - 1; l >= 1; l--) {
        int ok = 0;
        if (digits) {
            for (int i = 0; i < syllableCount && !ok; i++) {
                ok = digitsMatch(i, s, l, 1);
            }
        } else {
            ok = findSyllable(s, l) >= 0;
        }
        if (ok) {
            int rest = split(s + l, len - l, digits, ends + 1, depth + 1);
            if (rest >= 0) {
                ends[0] = l;
                for (int k = 1; k <= rest; k++) {
                    ends[k] += l;
                }
                return rest + 1;
            }
        }
    }
    if (digits ? isDigitPrefix(s, len) : isSyllablePrefix(s, len)) {
        ends[0] = len;
        return 1;
    }
    return -1;
}

/* ---------- decoding ---------- */

static int chosenConsumed(void) {
    int n = 0;
    for (int i = 0; i < chosenCount; i++) {
        n += chosen[i].consumed;
    }
    return n;
}

static int fixedConsumed(void) {
    int n = 0;
    for (int i = 0; i < fixedCount; i++) {
        n += fixed[i].consumed;
    }
    return n;
}

static int isT9(void) {
    int start = chosenConsumed();
    return start < inputLen && isDigitInput(input[start]);
}

/*
 * Matches word w against the rest of the input, letter by letter (digit by digit in T9); fills r
 * and returns 1 when it fits. In full pinyin the letters after the word must still split into
 * syllables.
 */
static int matchWord(const Word *w, Result *r) {
    int start = chosenConsumed();
    int end = validLen;
    int t9 = isT9();
    int pos = start;
    int f = 0;
    int exact = 1;
    for (int k = 0; k < w->nsyl; k++) {
        const char *sp = syllables[w->syl[k]];
        if (f < fixedCount) {
            if (w->syl[k] != fixed[f].syl) {
                return 0;
            }
            pos += fixed[f++].consumed;
            continue;
        }
        int sl = (int) strlen(sp);
        for (int c = 0; c < sl; c++) {
            if (pos == end) {
                if (k != w->nsyl - 1 || c == 0) {
                    return 0;
                }
                exact = 0;
                break;
            }
            if ((t9 ? letterDigit[sp[c] - 'a'] : sp[c]) != input[pos]) {
                return 0;
            }
            pos++;
        }
    }
    int ends[MAX_INPUT];
    if (f < fixedCount || (!t9 && split(input + pos, end - pos, 0, ends, 0) < 0)) {
        return 0;
    }
    r->word = w;
    r->consumed = pos - start;
    r->exact = exact;
    r->full = pos == end;
    return 1;
}

static int sameText(const Word *a, const Word *b) {
    return a->hzlen == b->hzlen && memcmp(a->hz, b->hz, sizeof(jchar) * a->hzlen) == 0;
}

static int compareResults(const void *pa, const void *pb) {
    const Result *a = (const Result *) pa;
    const Result *b = (const Result *) pb;
    if (a->consumed != b->consumed) {
        return b->consumed - a->consumed;
    }
    if (a->exact != b->exact) {
        return b->exact - a->exact;
    }
    if (a->word->user != b->word->user) {
        return b->word->user - a->word->user;
    }
    return b->word->freq - a->word->freq;
}

static void addMatches(const WordList *list) {
    for (int i = 0; i < list->count && resultCount < MAX_RESULTS; i++) {
        Result r;
        if (!matchWord(&list->items[i], &r)) {
            continue;
        }
        int dup = 0;
        for (int j = 0; j < resultCount && !dup; j++) {
            dup = sameText(results[j].word, r.word) && results[j].consumed == r.consumed;
        }
        if (!dup) {
            results[resultCount++] = r;
        }
    }
}

static void decode(void) {
    resultCount = 0;
    predictionCount = 0;
    if (chosenConsumed() >= validLen) {
        return;
    }
    addMatches(&user);
    addMatches(&dict);
    qsort(results, resultCount, sizeof(Result), compareResults);
}

/* How many input chars fit syllables (counted from the start of the input). */
static int computeValidLen(void) {
    int start = chosenConsumed() + fixedConsumed();
    int ends[MAX_INPUT];
    int len = inputLen;
    while (len > start) {
        if (split(input + start, len - start, isDigitInput(input[start]), ends, 0) >= 0) {
            break;
        }
        len--;
    }
    return len;
}

static int processChar(char c) {
    if (c == '\b') {
        int floor = chosenConsumed();
        if (inputLen > floor) {
            inputLen--;
            input[inputLen] = 0;
            while (fixedCount > 0 && floor + fixedConsumed() > inputLen) {
                fixedCount--;
            }
        } else if (chosenCount > 0) {
            chosenCount--;
        } else {
            return -1;
        }
        validLen = computeValidLen();
        if (inputLen == 0) {
            state = STATE_IDLE;
            resultCount = 0;
            return 0;
        }
        state = STATE_DECODING;
        decode();
        return resultCount;
    }
    if (inputLen >= MAX_INPUT) {
        return resultCount;
    }
    if (c >= 'A' && c <= 'Z') {
        c = (char) (c - 'A' + 'a');
    }
    input[inputLen++] = c;
    input[inputLen] = 0;
    state = STATE_DECODING;
    int before = validLen;
    if (before == inputLen - 1 && ((c >= 'a' && c <= 'z') || isDigitInput(c))) {
        validLen = computeValidLen();
    }
    if (validLen == before) {
        /* an invalid character: the candidates stay as they were */
        return resultCount;
    }
    decode();
    return resultCount;
}

static void resetInput(void) {
    inputLen = 0;
    input[0] = 0;
    validLen = 0;
    chosenCount = 0;
    fixedCount = 0;
    resultCount = 0;
    predictionCount = 0;
    optionCount = 0;
    state = STATE_IDLE;
}

/* ---------- pinyin options (T9) ---------- */

/* How likely a syllable is: the frequency of its most frequent character. */
static int syllableScore(int s) {
    int best = 0;
    for (int i = 0; i < dict.count; i++) {
        if (dict.items[i].nsyl == 1 && dict.items[i].syl[0] == s && dict.items[i].freq > best) {
            best = dict.items[i].freq;
        }
    }
    return best;
}

static int prepareOptions(void) {
    optionCount = 0;
    if (state != STATE_DECODING || !isT9()) {
        return 0;
    }
    int start = chosenConsumed() + fixedConsumed();
    int len = validLen - start;
    if (len <= 0) {
        return 0;
    }
    int scores[MAX_OPTIONS];
    for (int l = len < MAX_SYL_LEN - 1 ? len : MAX_SYL_LEN - 1; l >= 1; l--) {
        int first = optionCount;
        for (int i = 0; i < syllableCount && optionCount < MAX_OPTIONS; i++) {
            if (digitsMatch(i, input + start, l, 1)) {
                int score = syllableScore(i);
                int at = optionCount;
                while (at > first && scores[at - 1] < score) {
                    options[at] = options[at - 1];
                    scores[at] = scores[at - 1];
                    at--;
                }
                options[at] = (short) i;
                scores[at] = score;
                optionCount++;
            }
        }
    }
    return optionCount;
}

/* ---------- dictionaries ---------- */

static void freeWords(WordList *list) {
    for (int i = 0; i < list->count; i++) {
        free(list->items[i].hz);
    }
    free(list->items);
    memset(list, 0, sizeof(WordList));
}

static int parsePinyin(const char *py, Word *w) {
    w->nsyl = 0;
    const char *p = py;
    while (*p) {
        const char *q = strchr(p, '\'');
        int len = q ? (int) (q - p) : (int) strlen(p);
        int s = findSyllable(p, len);
        if (s < 0 || w->nsyl >= MAX_WORD_SYL) {
            return 0;
        }
        w->syl[w->nsyl++] = (short) s;
        if (!q) {
            break;
        }
        p = q + 1;
    }
    return w->nsyl > 0;
}

static int addWord(WordList *list, const jchar *hz, int hzlen, const Word *shape) {
    if (list->count == list->cap) {
        list->cap = list->cap ? list->cap * 2 : 256;
        list->items = (Word *) realloc(list->items, sizeof(Word) * list->cap);
    }
    Word *w = &list->items[list->count++];
    *w = *shape;
    w->hz = copyChars(hz, hzlen);
    w->hzlen = hzlen;
    return list->count - 1;
}

/* "hanzi pinyin[ number]" */
static int parseWordLine(char *line, Word *w, jchar *hz, int *hzlen, int *number) {
    char *sp = strchr(line, ' ');
    if (sp == NULL) {
        return 0;
    }
    *sp = 0;
    char *py = sp + 1;
    char *num = strchr(py, ' ');
    if (num != NULL) {
        *num++ = 0;
        *number = atoi(num);
    }
    *hzlen = utf8ToUtf16(line, hz, 64);
    memset(w, 0, sizeof(Word));
    return *hzlen > 0 && parsePinyin(py, w);
}

JNIEXPORT jboolean JNICALL F(nativeLoadTrie)(JNIEnv *env, jclass clazz, jstring path) {
    FILE *f = openPath(env, path, "r", NULL, 0);
    if (f == NULL) {
        return JNI_FALSE;
    }
    char line[64];
    /* what was typed refers to the syllables of the trie loaded before */
    resetInput();
    syllableCount = 0;
    int ok = 1;
    while (fgets(line, sizeof(line), f)) {
        chomp(line);
        int len = (int) strlen(line);
        if (len == 0) {
            continue;
        }
        if (len >= MAX_SYL_LEN || syllableCount >= MAX_SYL || strspn(line, "abcdefghijklmnopqrstuvwxyz") != (size_t) len) {
            ok = 0;
            break;
        }
        strcpy(syllables[syllableCount++], line);
    }
    fclose(f);
    if (!ok || syllableCount == 0) {
        syllableCount = 0;
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

/* Reads "hanzi pinyin[ count]" lines into list; learned words keep their count. */
static int loadWords(FILE *f, WordList *list, int learned) {
    char line[256];
    int ok = syllableCount > 0;
    while (ok && fgets(line, sizeof(line), f)) {
        chomp(line);
        if (!line[0]) {
            continue;
        }
        Word w;
        jchar hz[64];
        int hzlen;
        int count = 1;
        ok = parseWordLine(line, &w, hz, &hzlen, &count);
        if (ok) {
            w.user = learned ? (count > 0 ? count : 1) : 0;
            addWord(list, hz, hzlen, &w);
        }
    }
    fclose(f);
    if (!ok) {
        freeWords(list);
    }
    return ok;
}

JNIEXPORT jboolean JNICALL F(nativeLoadTxt)(JNIEnv *env, jclass clazz, jstring path) {
    freeWords(&dict);
    FILE *f = openPath(env, path, "r", NULL, 0);
    if (f == NULL) {
        return JNI_FALSE;
    }
    return loadWords(f, &dict, 0) && dict.count > 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL F(nativeLoadIndexs)(JNIEnv *env, jclass clazz, jstring path) {
    FILE *f = openPath(env, path, "r", NULL, 0);
    if (f == NULL) {
        return JNI_FALSE;
    }
    char line[64];
    memset(letterDigit, 0, sizeof(letterDigit));
    int ok = 1;
    while (ok && fgets(line, sizeof(line), f)) {
        chomp(line);
        if (!line[0]) {
            continue;
        }
        ok = isDigitInput(line[0]) && line[1] == ' ' && line[2];
        for (char *p = line + 2; ok && *p; p++) {
            ok = *p >= 'a' && *p <= 'z';
            if (ok) {
                letterDigit[*p - 'a'] = line[0];
            }
        }
    }
    fclose(f);
    for (int i = 0; i < 26 && ok; i++) {
        ok = letterDigit[i] != 0;
    }
    if (!ok) {
        return JNI_FALSE;
    }
    for (int i = 0; i < syllableCount; i++) {
        int k = 0;
        for (; syllables[i][k]; k++) {
            syllableDigits[i][k] = letterDigit[syllables[i][k] - 'a'];
        }
        syllableDigits[i][k] = 0;
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(nativeLoadUnigrams)(JNIEnv *env, jclass clazz, jstring path) {
    FILE *f = openPath(env, path, "r", NULL, 0);
    if (f == NULL) {
        return JNI_FALSE;
    }
    char line[64];
    int n = 0;
    int ok = dict.count > 0;
    while (ok && fgets(line, sizeof(line), f)) {
        chomp(line);
        if (!line[0]) {
            continue;
        }
        ok = n < dict.count && strspn(line, "0123456789") == strlen(line);
        if (ok) {
            dict.items[n++].freq = atoi(line);
        }
    }
    fclose(f);
    return ok && n == dict.count ? JNI_TRUE : JNI_FALSE;
}

static void freePairs(void) {
    for (int i = 0; i < pairCount; i++) {
        free(pairs[i].first);
        free(pairs[i].next);
    }
    free(pairs);
    pairs = NULL;
    pairCount = 0;
}

JNIEXPORT jboolean JNICALL F(nativeLoadMulgrams)(JNIEnv *env, jclass clazz, jstring path) {
    FILE *f = openPath(env, path, "r", NULL, 0);
    if (f == NULL) {
        return JNI_FALSE;
    }
    freePairs();
    int cap = 0;
    char line[256];
    int ok = 1;
    while (ok && fgets(line, sizeof(line), f)) {
        chomp(line);
        if (!line[0]) {
            continue;
        }
        char *a = strchr(line, ' ');
        char *b = a ? strchr(a + 1, ' ') : NULL;
        ok = a != NULL && b != NULL;
        if (!ok) {
            break;
        }
        *a = 0;
        *b = 0;
        jchar first[64];
        jchar next[64];
        int firstLen = utf8ToUtf16(line, first, 64);
        int nextLen = utf8ToUtf16(a + 1, next, 64);
        ok = firstLen > 0 && nextLen > 0;
        if (ok) {
            if (pairCount == cap) {
                cap = cap ? cap * 2 : 256;
                pairs = (Pair *) realloc(pairs, sizeof(Pair) * cap);
            }
            Pair *p = &pairs[pairCount++];
            p->first = copyChars(first, firstLen);
            p->firstlen = firstLen;
            p->next = copyChars(next, nextLen);
            p->nextlen = nextLen;
            p->freq = atoi(b + 1);
        }
    }
    fclose(f);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* A missing or broken file leaves the user dictionary empty. */
JNIEXPORT jboolean JNICALL F(nativeLoadUserDict)(JNIEnv *env, jclass clazz, jstring path) {
    freeWords(&user);
    FILE *f = openPath(env, path, "r", userPath, sizeof(userPath));
    if (f == NULL) {
        return JNI_FALSE;
    }
    return loadWords(f, &user, 1) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL F(nativeSaveUserDict)(JNIEnv *env, jclass clazz) {
    if (!userPath[0]) {
        return JNI_FALSE;
    }
    FILE *f = fopen(userPath, "w");
    if (f == NULL) {
        return JNI_FALSE;
    }
    for (int i = 0; i < user.count; i++) {
        const Word *w = &user.items[i];
        char hz[256];
        utf16ToUtf8(w->hz, w->hzlen, hz, sizeof(hz));
        fprintf(f, "%s ", hz);
        for (int k = 0; k < w->nsyl; k++) {
            fprintf(f, k ? "'%s" : "%s", syllables[w->syl[k]]);
        }
        fprintf(f, " %d\n", w->user);
    }
    return fclose(f) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL F(nativeReleaseResources)(JNIEnv *env, jclass clazz) {
    resetInput();
    freeWords(&dict);
    freeWords(&user);
    freePairs();
    syllableCount = 0;
}

/* ---------- the calls of a typing session ---------- */

JNIEXPORT void JNICALL F(nativeReset)(JNIEnv *env, jclass clazz) {
    resetInput();
}

JNIEXPORT jint JNICALL F(nativeProcessKey)(JNIEnv *env, jclass clazz, jstring key) {
    if (key == NULL || syllableCount == 0) {
        return 0;
    }
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    if (state == STATE_PREDICTING) {
        resetInput();
    }
    int count = resultCount;
    for (const char *p = k; *p; p++) {
        count = processChar(*p);
    }
    (*env)->ReleaseStringUTFChars(env, key, k);
    return count;
}

JNIEXPORT jint JNICALL F(nativePreparePinyinOptions)(JNIEnv *env, jclass clazz) {
    return prepareOptions();
}

JNIEXPORT jint JNICALL F(nativeChoosePinyin)(JNIEnv *env, jclass clazz, jint index) {
    if (index < 0 || index >= optionCount || fixedCount >= MAX_CHOSEN) {
        return resultCount;
    }
    fixed[fixedCount].syl = options[index];
    fixed[fixedCount].consumed = (int) strlen(syllables[options[index]]);
    fixedCount++;
    decode();
    return resultCount;
}

JNIEXPORT jint JNICALL F(nativeChooseWord)(JNIEnv *env, jclass clazz, jint index) {
    if (state != STATE_DECODING || index < 0 || index >= resultCount || chosenCount >= MAX_CHOSEN) {
        return resultCount;
    }
    const Result *r = &results[index];
    Chosen *c = &chosen[chosenCount++];
    c->hzlen = r->word->hzlen < MAX_WORD_SYL * 2 ? r->word->hzlen : MAX_WORD_SYL * 2;
    memcpy(c->hz, r->word->hz, sizeof(jchar) * c->hzlen);
    c->nsyl = r->word->nsyl;
    memcpy(c->syl, r->word->syl, sizeof(short) * c->nsyl);
    c->consumed = r->consumed;
    /* fixed spellings taken by the word are used up */
    int taken = fixedCount < r->word->nsyl ? fixedCount : r->word->nsyl;
    memmove(fixed, fixed + taken, sizeof(Fixed) * (fixedCount - taken));
    fixedCount -= taken;
    decode();
    return resultCount;
}

static int pairMatches(const Pair *p, const jchar *text, int len) {
    return p->firstlen == len && memcmp(p->first, text, sizeof(jchar) * len) == 0;
}

JNIEXPORT jint JNICALL F(nativePredict)(JNIEnv *env, jclass clazz, jint index) {
    int predicting = state == STATE_PREDICTING;
    if ((state != STATE_DECODING && !predicting) || index < 0
            || index >= (predicting ? predictionCount : resultCount)) {
        return 0;
    }
    /* what the predictions follow: the chosen words with the word picked, else that word alone;
     * after a prediction, the prediction picked */
    jchar whole[128];
    int wholeLen = 0;
    const jchar *word = whole;
    int wordLen;
    if (predicting) {
        wholeLen = predictions[index]->nextlen;
        memcpy(whole, predictions[index]->next, sizeof(jchar) * wholeLen);
        wordLen = wholeLen;
    } else {
        const Word *w = results[index].word;
        for (int i = 0; i < chosenCount; i++) {
            memcpy(whole + wholeLen, chosen[i].hz, sizeof(jchar) * chosen[i].hzlen);
            wholeLen += chosen[i].hzlen;
        }
        memcpy(whole + wholeLen, w->hz, sizeof(jchar) * w->hzlen);
        wholeLen += w->hzlen;
        word = w->hz;
        wordLen = w->hzlen;
    }
    predictionCount = 0;
    for (int pass = 0; pass < 2 && predictionCount == 0; pass++) {
        const jchar *text = pass == 0 ? whole : word;
        int len = pass == 0 ? wholeLen : wordLen;
        for (int i = 0; i < pairCount && predictionCount < MAX_RESULTS; i++) {
            if (pairMatches(&pairs[i], text, len)) {
                int at = predictionCount++;
                while (at > 0 && predictions[at - 1]->freq < pairs[i].freq) {
                    predictions[at] = predictions[at - 1];
                    at--;
                }
                predictions[at] = &pairs[i];
            }
        }
    }
    /* the chosen words stay shown until reset */
    state = STATE_PREDICTING;
    resultCount = 0;
    return predictionCount;
}

JNIEXPORT jint JNICALL F(nativeAddUserWord)(JNIEnv *env, jclass clazz, jint index) {
    if (state != STATE_DECODING || index < 0 || index >= resultCount) {
        return -1;
    }
    const Word *w = results[index].word;
    Word learned;
    memset(&learned, 0, sizeof(Word));
    jchar hz[128];
    int hzlen = 0;
    for (int i = 0; i < chosenCount; i++) {
        for (int k = 0; k < chosen[i].nsyl && learned.nsyl < MAX_WORD_SYL; k++) {
            learned.syl[learned.nsyl++] = chosen[i].syl[k];
        }
        memcpy(hz + hzlen, chosen[i].hz, sizeof(jchar) * chosen[i].hzlen);
        hzlen += chosen[i].hzlen;
    }
    for (int k = 0; k < w->nsyl; k++) {
        if (learned.nsyl >= MAX_WORD_SYL) {
            return -1;
        }
        learned.syl[learned.nsyl++] = w->syl[k];
    }
    memcpy(hz + hzlen, w->hz, sizeof(jchar) * w->hzlen);
    hzlen += w->hzlen;
    for (int i = 0; i < user.count; i++) {
        Word *u = &user.items[i];
        if (u->hzlen == hzlen && memcmp(u->hz, hz, sizeof(jchar) * hzlen) == 0
                && u->nsyl == learned.nsyl && memcmp(u->syl, learned.syl, sizeof(short) * u->nsyl) == 0) {
            u->user++;
            return 0;
        }
    }
    learned.user = 1;
    learned.freq = w->freq;
    /* the results point into the lists: keep them valid while the list grows */
    const Word *old = user.items;
    addWord(&user, hz, hzlen, &learned);
    if (user.items != old) {
        for (int i = 0; i < resultCount; i++) {
            if (results[i].word >= old && results[i].word < old + user.count - 1) {
                results[i].word = user.items + (results[i].word - old);
            }
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL F(nativeGetEngineState)(JNIEnv *env, jclass clazz) {
    return state;
}

/* A prediction is a whole word: picking it goes on to the predictions that follow it. */
JNIEXPORT jboolean JNICALL F(nativeIsResultFullMatch)(JNIEnv *env, jclass clazz, jint index) {
    if (state == STATE_PREDICTING) {
        return index >= 0 && index < predictionCount ? JNI_TRUE : JNI_FALSE;
    }
    if (state != STATE_DECODING || index < 0 || index >= resultCount) {
        return JNI_FALSE;
    }
    return results[index].full ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL F(nativeGetNthPinyinOption)(JNIEnv *env, jclass clazz, jint index) {
    if (index < 0 || index >= optionCount) {
        return NULL;
    }
    return (*env)->NewStringUTF(env, syllables[options[index]]);
}

JNIEXPORT jstring JNICALL F(nativeGetNthResultUnicodes)(JNIEnv *env, jclass clazz, jint index) {
    if (state == STATE_PREDICTING) {
        if (index < 0 || index >= predictionCount) {
            return NULL;
        }
        return (*env)->NewString(env, predictions[index]->next, predictions[index]->nextlen);
    }
    if (index < 0 || index >= resultCount) {
        return NULL;
    }
    return (*env)->NewString(env, results[index].word->hz, results[index].word->hzlen);
}

/*
 * whole: the chosen hanzi, then (T9) the fixed spellings, then the rest of the input as typed;
 * valid counts up to its first invalid character.
 */
JNIEXPORT jint JNICALL F(nativeGetPinyinDisplayArea)(JNIEnv *env, jclass clazz, jobject area) {
    jchar whole[512];
    int n = 0;
    for (int i = 0; i < chosenCount; i++) {
        memcpy(whole + n, chosen[i].hz, sizeof(jchar) * chosen[i].hzlen);
        n += chosen[i].hzlen;
    }
    int hanziLen = n;
    for (int i = 0; i < fixedCount; i++) {
        for (const char *p = syllables[fixed[i].syl]; *p; p++) {
            whole[n++] = (jchar) *p;
        }
    }
    int pinyinLen = n - hanziLen;
    int start = chosenConsumed() + fixedConsumed();
    int valid = n + (validLen > start ? validLen - start : 0);
    for (int pos = start; pos < inputLen; pos++) {
        whole[n++] = (jchar) input[pos];
    }
    jclass cls = (*env)->GetObjectClass(env, area);
    jmethodID set = (*env)->GetMethodID(env, cls, "setValue", "(Ljava/lang/String;Ljava/lang/String;III)V");
    if (set == NULL) {
        return -1;
    }
    jstring wholeString = (*env)->NewString(env, whole, n);
    jstring hanziString = (*env)->NewString(env, whole, hanziLen);
    (*env)->CallVoidMethod(env, area, set, wholeString, hanziString, hanziLen, pinyinLen, valid);
    (*env)->DeleteLocalRef(env, wholeString);
    (*env)->DeleteLocalRef(env, hanziString);
    return 0;
}
