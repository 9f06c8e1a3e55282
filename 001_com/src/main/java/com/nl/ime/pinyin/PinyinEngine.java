/*
 * Wraps a native pinyin decoder behind static methods, holding the Java-side state shared by all
 * callers. Dictionaries are unpacked from the pinyin.zip asset by extractFiles, then loaded by
 * loadFiles; sDictsLoaded gates most calls so they return null, false or nothing until loading
 * succeeds. Key and choice calls record the latest candidate count in sResultCount, and
 * refreshPinyinArea copies the composing bar into the single PinyinDisplayArea that the string
 * getters read.
 */
package com.nl.ime.pinyin;

import android.content.Context;
import android.util.Log;

import com.nl.keyboard.util.ZipUtil;
import com.nl.theme.constant.ResourceConstant;
import com.nl.theme.util.ResourceUtil;

import java.io.IOException;

/**
 * 拼音引擎的本地代码JNI接口.
 * <p>
 * 所有方法都分两大部分: 一个是底层JNI接口，全部为私有方法，继承于nativeXXX()的命名方式，修改成XXX(); 一个是对外提供的接口压装层
 */
public class PinyinEngine {

    private static final String TAG = "PinyinEngine";

    // 成功添加用户词时计数，以20为周期保存一次用户词典.
    public static final int SAVE_USER_DICT_INTERVAL = 20;

    /**
     * The only display area; its contents are stale until refreshPinyinArea runs after an input
     * change.
     */
    private static final PinyinDisplayArea sPinyinDisplayArea = new PinyinDisplayArea();

    /**
     * Set by extractFiles; loadFiles does nothing while it is false.
     */
    private static boolean sDictsExtracted = false;

    private static boolean sDictsLoaded = false;

    /**
     * Latest candidate count from processKey, choosePinyin or chooseWord, zeroed by reset and read
     * back by getResultCount.
     */
    private static int sResultCount = 0;


    private static int sCount = 0;

    static {
        // Runs at class initialisation, so the native library is loaded before any native method
        // is called.
        System.loadLibrary("nl_ime_pinyin");
    }

    public synchronized static boolean addUserWord(final int resultIndex) {
        boolean isSucceed = false;
        if (sDictsLoaded) {
            isSucceed = (nativeAddUserWord(resultIndex) == 0);
            if (isSucceed) {
                // sCount cycles from 0 to 19, and a save happens when it reaches 19. Starting from
                // 0, the 19th successful add saves, then every 20th after that (39th, 59th).
                sCount = (sCount + 1) % SAVE_USER_DICT_INTERVAL;
                if (sCount + 1 == SAVE_USER_DICT_INTERVAL) {
                    saveUserDict();
                }
            }
        }
        return isSucceed;
    }

    public synchronized static int choosePinyin(final int optionIndex) {
        sResultCount = nativeChoosePinyin(optionIndex);
        return sResultCount;
    }

    public synchronized static int chooseWord(final int resultIndex,
            final boolean isFullMatch) {
        sResultCount = isFullMatch ? nativePredict(resultIndex)
                : nativeChooseWord(resultIndex);
        return sResultCount;
    }

    public synchronized static boolean extractFiles(final Context context) {
        try {
            // On IOException the flag keeps its earlier value, so a failed call after a success
            // still returns true.
            sDictsExtracted = ZipUtil.extract(
                    context.getAssets().open("pinyin.zip"),
                    context.getFilesDir().getAbsolutePath(), true);
        } catch (IOException e) {
            Log.e(TAG, "Failed to extract dicts.", e);
        }
        return sDictsExtracted;
    }

    public static String getDressedUpInputString() {
        String wholeArea = sPinyinDisplayArea.getWholeArea();
        if (wholeArea != null && wholeArea.length() != 0) {
            String s = "<b><font color="
                    + ResourceUtil.getColor(ResourceConstant.COLOR_SELECTED_COMPOSING_TEXT) + ">";
            // Example: wholeArea nihao with 0 chosen hanzi and 2 chosen pinyin gives ni in the
            // bold selected colour followed by hao in the composing colour. The two lengths must
            // not exceed the length of wholeArea, or substring throws.
            int len = sPinyinDisplayArea.getChosenHanziLen()
                    + sPinyinDisplayArea.getChosenPinyinLen();
            s += wholeArea.substring(0, len);
            s += "</font></b>";
            s += "<font color=" + ResourceUtil.getColor(ResourceConstant.COLOR_COMPOSING_TEXT) + ">";
            s += wholeArea.substring(len);
            wholeArea = s + "</font>";
        }
        return wholeArea;
    }

    private static String getExtractedFilePath(final Context context,
            final String fileName) {
        return context.getFilesDir().getAbsolutePath() + "/" + fileName;
    }

    public static String getInputString() {
        return sPinyinDisplayArea.getWholeArea();
    }

    public static String getInvalidInputs() {
        // Example: wholeArea nihaoq with validLen 5 returns q.
        return sPinyinDisplayArea.getWholeArea().substring(
                sPinyinDisplayArea.getValidLen());
    }

    public static String getNthPinyinOption(final int optionIndex) {
        return nativeGetNthPinyinOption(optionIndex);
    }

    public static String getNthResult(final int resultIndex) {
        return !sDictsLoaded ? null : nativeGetNthResultUnicodes(resultIndex);
    }

    public static String getPreSelectedWords() {
        return sPinyinDisplayArea.getHanziArea();
    }

    public synchronized static int getResultCount() {
        return sResultCount;
    }

    public static boolean hasInvalidInputs() {
        // Example: a six-character wholeArea with validLen 5 gives true.
        return sPinyinDisplayArea != null
                && sPinyinDisplayArea.getValidLen() < sPinyinDisplayArea
                        .getWholeArea().length();
    }

    public static boolean isPredicting() {
        return (sDictsLoaded && nativeGetEngineState() == 2);
    }

    public static boolean isResultFullMatch(final int resultIndex) {
        return !sDictsLoaded ? false : nativeIsResultFullMatch(resultIndex);
    }

    public synchronized static void loadFiles(final Context context) {
        // Runs at most once per load: a null context, unextracted files or already loaded
        // dictionaries make it a no-op.
        if (context != null && sDictsExtracted && !sDictsLoaded) {
            sDictsLoaded = nativeLoadTrie(getExtractedFilePath(context,
                    "dict.trie"));
            // Each later load runs only if every earlier one succeeded, because && short-circuits;
            // one failure leaves sDictsLoaded false.
            sDictsLoaded = sDictsLoaded
                    && nativeLoadTxt(getExtractedFilePath(context, "dict.txt"));
            sDictsLoaded = sDictsLoaded
                    && nativeLoadIndexs(getExtractedFilePath(context,
                            "dict.index"));
            sDictsLoaded = sDictsLoaded
                    && nativeLoadUnigrams(getExtractedFilePath(context,
                            "dict.uni"));
            sDictsLoaded = sDictsLoaded
                    && nativeLoadMulgrams(getExtractedFilePath(context,
                            "dict.mul"));
            // The user dictionary is loaded whatever the earlier results were, and its result does
            // not affect sDictsLoaded.
            nativeLoadUserDict(getExtractedFilePath(context, "user.dic"));

            if (!sDictsLoaded) {
                Log.e(TAG, "Error loading native resources!");
            }
        }
    }

    private native static int nativeAddUserWord(int resultIndex);

    private native static int nativeAddUserWordByUnicodes(char[] unicodes);

    private native static int nativeChoosePinyin(int optionIndex);

    private native static int nativeChooseWord(int resultIndex);

    private native static int nativeGetEngineState();

    private native static String nativeGetNthPinyinOption(int optionIndex);

    private native static String nativeGetNthResultPinyin(int resultIndex);

    private native static String nativeGetNthResultUnicodes(int resultIndex);

    private native static int nativeGetPinyinDisplayArea(
            PinyinDisplayArea pinyinDisplayArea);

    private native static boolean nativeIsResultFullMatch(int resultIndex);

    private native static boolean nativeLoadIndexs(String fileName);

    private native static boolean nativeLoadMulgrams(String fileName);

    private native static boolean nativeLoadTrie(String fileName);

    private native static boolean nativeLoadTxt(String fileName);

    private native static boolean nativeLoadUnigrams(String fileName);

    private native static boolean nativeLoadUserDict(String fileName);

    private native static int nativePredict(int resultIndex);

    private native static int nativePreparePinyinOptions();

    private native static int nativeProcessKey(String key);

    private native static void nativeReleaseResources();

    private native static void nativeReset();

    private native static boolean nativeSaveUserDict();

    public static int preparePinyinOptions() {
        return nativePreparePinyinOptions();
    }

    public synchronized static int processKey(final String key) {
        // Input is lowercased before decoding, so upper-case letters decode like lower-case ones;
        // a null key throws NullPointerException.
        sResultCount = nativeProcessKey(key.toLowerCase());
        return sResultCount;
    }

    public static void refreshPinyinArea() {
        if (sDictsLoaded) {
            nativeGetPinyinDisplayArea(sPinyinDisplayArea);
        }
    }

    public static void releaseResources() {
        if (sDictsLoaded) {
            // Clearing sDictsLoaded turns the gated methods into no-ops; sDictsExtracted stays
            // true, so loadFiles can load again.
            nativeReleaseResources();
            sDictsLoaded = false;
        }
    }

    public static void reset() {
        if (sDictsLoaded) {
            // sResultCount is zeroed only when the native reset actually ran.
            nativeReset();
            sResultCount = 0;
        }
    }

    public static boolean saveUserDict() {
        return !sDictsLoaded ? false : nativeSaveUserDict();
    }

    /**
     * Private constructor: the class is used only through its static members.
     */
    private PinyinEngine() {
    }
}
