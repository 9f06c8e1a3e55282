/*
 * Holds one snapshot of the composing bar, which PinyinEngine passes to native code on each
 * refresh. Getters turn null strings into empty ones, so callers can take lengths and substrings
 * without null checks.
 */
package com.nl.ime.pinyin;

public class PinyinDisplayArea {

    private String wholeArea;

    private String hanziArea;

    private int chosenHanziLen;

    private int chosenPinyinLen;

    private int validLen;

    public int getChosenHanziLen() {
        return chosenHanziLen;
    }

    public int getChosenPinyinLen() {
        return chosenPinyinLen;
    }

    public String getHanziArea() {
        return hanziArea == null ? "" : hanziArea;
    }

    public int getValidLen() {
        return validLen;
    }

    public String getWholeArea() {
        return wholeArea == null ? "" : wholeArea;
    }

    /**
     * The chosen hanzi and pinyin lengths together mark the highlighted prefix of wholeArea, and
     * validLen marks where invalid input starts.
     */
    public void setValue(final String wholeArea, final String hanziArea,
            final int chosenHanziLen, final int chosenPinyinLen,
            final int validLen) {
        this.wholeArea = wholeArea;
        this.hanziArea = hanziArea;
        this.chosenHanziLen = chosenHanziLen;
        this.chosenPinyinLen = chosenPinyinLen;
        this.validLen = validLen;
    }
}
