package com.nl.keyboard.type;

/**
 * All the types of keyboard (input language) are defined here.
 */
public class KeyboardTypes {

    public enum KeyboardMode {
        STANDARD,
        T9,
    }

    /**
     * UNKNOWN is declared first, so it has ordinal 0. Reordering shifts every ordinal.
     */
    public enum Language {
        UNKNOWN,
        TIBETAN,
        CHINESE,
        ENGLISH,
    }

}
