/*
 * Turns keyboard actions into calls on the static PinyinEngine and reports the outcome to an
 * optional listener. Each action changes the engine's input, refreshes its shared display area and
 * passes candidate and syllable-option counts to the OnActionListener; every callback is skipped
 * when no listener is set. Because engine state is static, all instances share one input session.
 * onCreate loads dictionaries that must already have been extracted, and onDestroy saves the user
 * dictionary before releasing the native engine.
 */
package com.nl.ime.pinyin;

import android.content.Context;
import android.text.TextUtils;

/**
 * 中文输入处理器.<br>
 * 管理中文输入引擎，处理从键盘输入的键码，以及输入栏/候选词、候选词块区域的显示刷新.
 *
 */
public class ChineseInputProcessor {

    /** 中文输入操作监听器. */
    public interface OnActionListener {
        /**
         * 输入返回键.
         *
         * @param isPredicting
         *            引擎是否处于预测状态
         */
        void onProcessEnter(boolean isPredicting);

        /**
         * 输入删除键.
         *
         * @param resultCount
         *            完全不清空解码栏，返回有效状态下的候选词数<br>
         *            清空解码栏，返回失效状态下的候选词数<br>
         *            注意：第一种情况下，当前候选词列表只是一个过渡，还没生成完毕
         * @param optionCount
         *            有解码字母，准备好音节选项，返回音节选项数<br>
         *            无解码字母，没有音节选项，返回0
         * @param isChosen
         *            是否是删除已选词，否则是删除拼音字符
         */
        void onProcessDelete(int resultCount, int optionCount, boolean isChosen);

        /**
         * 输入空格键.
         *
         * @param inputStr
         *            确认作为结果的输入字符串<br>
         *            没有输入字符串作为结果，返回null
         * @param isChosen
         *            输入字符串是否是已确认的拼音
         */
        void onProcessSpace(String inputStr, boolean isChosen);

        /**
         * 输入字母.
         *
         * @param resultCount
         *            字母键合法，返回有效状态下的候选词数<br>
         *            字母键非法，返回失效状态下的候选词数<br>
         *            注意：如果从预测状态转入解码状态，在第一种情况下，由于当前候选词列表只是预测的过渡，还没生成完毕
         * @param optionCount
         *            字母键合法，准备好音节选项，返回音节选项数<br>
         *            字母键非法，没有音节选项，返回0
         */
        void onProcessKey(int resultCount, int optionCount);

        /**
         * 清空全部.
         */
        void onProcessClear();

        /**
         * 选择候选词.
         *
         * @param resultCount
         *            选词有效状态，返回下一次候选词，已经选完，返回0
         * @param optionCount
         *            全匹配时为0，否则为音节选项数
         * @param word
         *            选中的词，全匹配且不在预测状态时前面加上已选词
         * @param isFullMatch
         *            前一个选择是否是全匹配的候选词
         */
        void onPickWord(int resultCount, int optionCount, String word,
                boolean isFullMatch);

        /**
         * 选择音节.
         *
         * @param resultCount
         *            选音节后的候选词数
         * @param optionCount
         *            音节选项数
         */
        void onPickPinyin(int resultCount, int optionCount);

        /**
         * 选择全拼时的默认词条.
         *
         * @param word
         *            第一条候选词
         * @param isPredicting
         *            引擎是否处于预测状态
         */
        void onPickDefaultWord(String word, boolean isPredicting);
    }

    private OnActionListener mOnActionListener;

    public void onCreate(final Context context) {
        PinyinEngine.loadFiles(context);
    }

    public void onDestroy() {
        PinyinEngine.reset();
        PinyinEngine.refreshPinyinArea();
        // saveUserDict must come before releaseResources, which marks the dictionaries unloaded
        // and would make a later save return false.
        PinyinEngine.saveUserDict();
        PinyinEngine.releaseResources();
    }

    public void pickDefaultWord() {
        // The first candidate and the predicting flag are read before reset clears them. The
        // listener runs before refreshPinyinArea, so it still sees the pre-reset display area.
        String inputStr = PinyinEngine.getNthResult(0);
        boolean isPredicting = PinyinEngine.isPredicting();
        PinyinEngine.reset();
        if (mOnActionListener != null) {
            mOnActionListener.onPickDefaultWord(inputStr, isPredicting);
        }
        PinyinEngine.refreshPinyinArea();
    }

    public void pickPinyin(final int optionIndex) {
        int resultCount = PinyinEngine.choosePinyin(optionIndex);
        int optionCount = PinyinEngine.preparePinyinOptions();
        PinyinEngine.refreshPinyinArea();
        if (mOnActionListener != null) {
            mOnActionListener.onPickPinyin(resultCount, optionCount);
        }
    }

    public void pickWord(final int resultIndex,
            final String defaultWord) {
        boolean isFullMatch = PinyinEngine.isResultFullMatch(resultIndex);
        boolean isPredicting = PinyinEngine.isPredicting();
        // Only a full-match pick outside prediction is learned as a user word, which also counts
        // toward the periodic user-dictionary save.
        if (isFullMatch && !isPredicting) {
            PinyinEngine.addUserWord(resultIndex);
        }
        // chooseWord predicts follow-up words for a full match and narrows the input otherwise;
        // syllable options only matter in the second case, hence optionCount 0 for a full match.
        int resultCount = PinyinEngine.chooseWord(resultIndex, isFullMatch);
        int optionCount = isFullMatch ? 0
                : PinyinEngine.preparePinyinOptions();
        PinyinEngine.refreshPinyinArea();
        // Read after the refresh, so it holds the hanzi already chosen. Example: chosen area 你 and
        // default word 好 give 你好; in every other case only defaultWord is passed.
        String inputString = (isFullMatch && !isPredicting) ? PinyinEngine
                .getPreSelectedWords() + defaultWord : defaultWord;
        // When a full match leaves no further candidates, the engine is reset after the string is
        // built, so the listener sees an empty engine.
        if (isFullMatch && resultCount <= 0) {
            PinyinEngine.reset();
        }

        if (mOnActionListener != null) {
            mOnActionListener.onPickWord(resultCount, optionCount,
                    inputString, isFullMatch);
        }
    }

    public void processClear() {
        PinyinEngine.reset();
        PinyinEngine.refreshPinyinArea();
        if (mOnActionListener != null) {
            mOnActionListener.onProcessClear();
        }
    }

    public void processDelete() {
        // While predicting, delete only drops the predictions and reports a removal of chosen text
        // with zero counts.
        if (PinyinEngine.isPredicting()) {
            PinyinEngine.reset();
            if (mOnActionListener != null) {
                mOnActionListener.onProcessDelete(0, 0, true);
            }
        } else {
            // Outside prediction, a backspace character is fed to the engine as a key, so the same
            // decoding path handles the deletion.
            int resultCount = PinyinEngine.processKey("\b");
            int optionCount = PinyinEngine.preparePinyinOptions();
            PinyinEngine.refreshPinyinArea();
            if (mOnActionListener != null) {
                mOnActionListener.onProcessDelete(resultCount, optionCount, false);
            }
        }
    }

    public void processEnter() {
        boolean isPredicting = PinyinEngine.isPredicting();
        PinyinEngine.reset();
        if (mOnActionListener != null) {
            mOnActionListener.onProcessEnter(isPredicting);
        }
        PinyinEngine.refreshPinyinArea();
    }

    public void processKey(final String key) {
        // Typing leaves prediction first; a null or empty key then stops after that reset without
        // calling the listener.
        if (PinyinEngine.isPredicting()) {
            PinyinEngine.reset();
        }
        if (!TextUtils.isEmpty(key)) {
            int resultCount = PinyinEngine.processKey(key);
            int optionCount = PinyinEngine.preparePinyinOptions();
            PinyinEngine.refreshPinyinArea();
            if (mOnActionListener != null) {
                mOnActionListener.onProcessKey(resultCount, optionCount);
            }
        }
    }

    public void processSpace() {
        // While predicting, space ends prediction and reports null with isChosen true.
        if (PinyinEngine.isPredicting()) {
            PinyinEngine.reset();
            PinyinEngine.refreshPinyinArea();
            if (mOnActionListener != null) {
                mOnActionListener.onProcessSpace(null, true);
            }
        } else {
            String word = PinyinEngine.getNthResult(0);
            // No candidate, which includes dictionaries not being loaded because getNthResult then
            // returns null: the raw input string is reported before reset clears it.
            if (TextUtils.isEmpty(word)) {
                if (mOnActionListener != null) {
                    mOnActionListener.onProcessSpace(
                            PinyinEngine.getInputString(), false);
                }
                PinyinEngine.reset();
                PinyinEngine.refreshPinyinArea();
            } else {
                // Otherwise space commits the first candidate exactly as if it had been picked.
                pickWord(0, word);
            }
        }
    }

    /**
     * Passing null removes the listener; later actions still change the engine.
     */
    public void setOnActionListener(final OnActionListener listener) {
        this.mOnActionListener = listener;
    }
}
