/*
 * Robolectric tests that drive the pinyin engine through ChineseInputProcessor: full and partial
 * picks, predictions, invalid letters, deletes, clearing, keypad digits, learning and a broken
 * dictionary. load extracts the dictionary files, registers a listener that logs each callback's
 * name in events and keeps the last result count and picked word, then calls onCreate; release
 * calls onDestroy. Tests type one character at a time and read results from PinyinEngine's static
 * methods, which hold the state the processor works on.
 */
package com.nl.ime.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinyinEngineTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ChineseInputProcessor processor = new ChineseInputProcessor();
    private final List<String> events = new ArrayList<>();
    private String pickedWord;
    /**
     * Result count from the latest callback that reports one; delete reports a negative count once
     * nothing is left.
     */
    private int lastCount;

    @Before
    public void load() throws Exception {
        // the app's own extraction at start runs on an Rx thread: let it finish first
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("RxNewThreadScheduler")) {
                thread.join(10000);
            }
        }
        // Extraction must succeed before onCreate, which loads from the extracted files such as
        // dict.uni.
        assertTrue(PinyinEngine.extractFiles(context));
        processor.setOnActionListener(new ChineseInputProcessor.OnActionListener() {
            public void onProcessEnter(boolean isPredicting) {
                events.add("enter");
            }

            public void onProcessDelete(int resultCount, int optionCount, boolean isChosen) {
                lastCount = resultCount;
                events.add("delete");
            }

            public void onProcessSpace(String inputStr, boolean isChosen) {
                events.add("space");
            }

            public void onProcessKey(int resultCount, int optionCount) {
                lastCount = resultCount;
                events.add("key");
            }

            public void onProcessClear() {
                events.add("clear");
            }

            public void onPickWord(int resultCount, int optionCount, String word, boolean isFullMatch) {
                lastCount = resultCount;
                pickedWord = word;
                events.add(isFullMatch ? "full" : "partial");
            }

            public void onPickPinyin(int resultCount, int optionCount) {
                lastCount = resultCount;
                events.add("pinyin");
            }

            public void onPickDefaultWord(String word, boolean isPredicting) {
                pickedWord = word;
            }
        });
        processor.onCreate(context);
    }

    @After
    public void release() {
        processor.onDestroy();
    }

    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            processor.processKey(String.valueOf(c));
        }
    }

    /**
     * Current candidates in rank order, for index lookups by word.
     */
    private List<String> candidates() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < PinyinEngine.getResultCount(); i++) {
            list.add(PinyinEngine.getNthResult(i));
        }
        return list;
    }

    @Test
    public void fullPinyinWordIsPickedBySpaceAndPredictionsFollow() {
        type("nihao");
        assertEquals("你好", PinyinEngine.getNthResult(0));
        assertTrue(PinyinEngine.isResultFullMatch(0));
        assertEquals("nihao", PinyinEngine.getInputString());

        // Space picks the first, fully matching candidate; the engine then predicts following
        // words, headed by 好.
        processor.processSpace();
        assertEquals("full", events.get(events.size() - 1));
        assertEquals("你好", pickedWord);
        assertTrue(PinyinEngine.isPredicting());
        assertTrue(lastCount > 0);
        assertEquals("好", PinyinEngine.getNthResult(0));
    }

    @Test
    public void pickedPredictionGoesOnPredicting() {
        type("lianxi");
        // Picking a prediction must keep the engine predicting, so the next first candidate is 的.
        processor.pickWord(0, "联系");
        int women = candidates().indexOf("我们");
        assertTrue(PinyinEngine.isResultFullMatch(women));
        processor.pickWord(women, "我们");
        assertEquals("full", events.get(events.size() - 1));
        assertEquals("我们", pickedWord);
        assertEquals("的", PinyinEngine.getNthResult(0));
    }

    @Test
    public void everySyllableHasItsCharacters() {
        // Pairs of typed pinyin and a word that must be among its candidates; clearing first keeps
        // each entry from extending the last.
        String[][] syllables = {{"neng", "能"}, {"nengli", "能力"}, {"ao", "奥"}, {"e", "额"}, {"ou", "欧"},
                {"wa", "哇"}, {"zha", "炸"}};
        for (String[] syllable : syllables) {
            processor.processClear();
            type(syllable[0]);
            assertTrue(syllable[0], candidates().contains(syllable[1]));
        }
    }

    @Test
    public void partialPickLeavesTheRestToDecode() {
        type("nih");
        int ni = candidates().indexOf("你");
        // With h still unmatched, 你 covers only part of the input, so it is neither first nor a
        // full match.
        assertTrue(ni > 0);
        assertFalse(PinyinEngine.isResultFullMatch(ni));
        processor.pickWord(ni, "你");
        assertEquals("partial", events.get(events.size() - 1));
        assertEquals("你", PinyinEngine.getPreSelectedWords());
        // The input shows the picked characters followed by the pinyin still to decode.
        assertEquals("你h", PinyinEngine.getInputString());
        assertTrue(PinyinEngine.getNthResult(0).length() == 1);
        assertTrue(PinyinEngine.isResultFullMatch(0));

        // picking the rest learns the whole word and commits it with the chosen part
        processor.pickWord(0, PinyinEngine.getNthResult(0));
        assertTrue(pickedWord.startsWith("你") && pickedWord.length() == 2);
    }

    @Test
    public void invalidLetterIsKeptAsInvalidInput() {
        type("nihao");
        int before = lastCount;
        // nihao followed by i gives no new reading, so the i is kept as invalid input, the count
        // stays and 你好 still leads.
        type("i");
        assertEquals(before, lastCount);
        assertTrue(PinyinEngine.hasInvalidInputs());
        assertEquals("i", PinyinEngine.getInvalidInputs());
        assertEquals("你好", PinyinEngine.getNthResult(0));
    }

    @Test
    public void deleteGivesBackChosenPinyinThenReportsNothingLeft() {
        type("nih");
        processor.pickWord(candidates().indexOf("你"), "你");
        // Each delete undoes one step: the h goes first, then the picked 你 turns back into ni,
        // then n, then empty with a count of 0; one more delete reports a negative count.
        processor.processDelete();
        assertEquals("你", PinyinEngine.getInputString());
        processor.processDelete();
        assertEquals("ni", PinyinEngine.getInputString());
        assertEquals("", PinyinEngine.getPreSelectedWords());
        processor.processDelete();
        processor.processDelete();
        assertEquals(0, lastCount);
        processor.processDelete();
        assertTrue(lastCount < 0);
    }

    @Test
    public void clearEmptiesTheInput() {
        type("zhong");
        processor.processClear();
        assertEquals("", PinyinEngine.getInputString());
        assertEquals(0, PinyinEngine.getResultCount());
        assertEquals("clear", events.get(events.size() - 1));
    }

    @Test
    public void t9DigitsGiveOptionsAndChoosingOneNarrows() {
        // Digits stand for phone keypad letters, 6 for m, n and o, 4 for g, h and i, 2 for a, b
        // and c, so 64426 can spell nihao among other readings.
        type("64426");
        assertTrue(candidates().contains("你好"));
        List<String> options = new ArrayList<>();
        // preparePinyinOptions returns how many spellings the leading digits can have; ni ranks
        // first and mi is also offered.
        for (int i = 0; i < PinyinEngine.preparePinyinOptions(); i++) {
            options.add(PinyinEngine.getNthPinyinOption(i));
        }
        assertEquals("ni", options.get(0));
        assertTrue(options.contains("mi"));
        int all = PinyinEngine.getResultCount();

        // Choosing mi fixes the first two digits as that spelling, shrinking the candidates and
        // dropping 你好; the input then reads mi426.
        processor.pickPinyin(options.indexOf("mi"));
        assertEquals("pinyin", events.get(events.size() - 1));
        assertTrue(lastCount < all);
        assertFalse(candidates().contains("你好"));
        assertEquals("mi426", PinyinEngine.getInputString());
    }

    @Test
    public void learnedWordRanksFirstAfterSaveAndReload() {
        type("shi");
        // Picking the sixth candidate teaches the engine that word, and after onDestroy and
        // onCreate typing shi ranks it first.
        String learned = PinyinEngine.getNthResult(5);
        processor.pickWord(5, learned);
        assertEquals(learned, pickedWord);
        processor.onDestroy();
        processor.onCreate(context);

        type("shi");
        assertEquals(learned, PinyinEngine.getNthResult(0));
    }

    @Test
    public void brokenDictionaryIsNotLoaded() throws Exception {
        processor.onDestroy();
        // A dict.uni whose content is not a number fails to load, so ni yields no candidate and
        // getNthResult returns null.
        FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "dict.uni"));
        out.write("not a number\n".getBytes("UTF-8"));
        out.close();
        processor.onCreate(context);
        type("ni");
        assertNull(PinyinEngine.getNthResult(0));
    }
}
