/*
 * Implements an Android input method that offers Tibetan, English qwerty, Chinese (standard or T9
 * pinyin) and symbol layouts, with theme, emoji, setting and speech overlays.
 * onInitializeInterface builds every layout, onCreateInputView inflates and wires the views,
 * onStartInput picks a layout from the field's input type, and onStartInputView shows it. Key
 * presses arrive in onKey; while the Chinese layout is on screen they go to a
 * ChineseInputProcessor, and its results return through processorListener, which refreshes the
 * candidate strip and pinyin option column and commits text. The shared state is currentKeyboard,
 * baseKeyboard, inputLanguage and chineseLayout, and the layout fields are compared by identity
 * throughout. EventBus events rebuild or re-show the keyboards.
 */
package com.nl.keyboard;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.emojicon.EmojiconGridView;
import android.view.emojicon.KeyboardLocale;
import android.view.emojicon.EmojiconsView;
import android.view.emojicon.emoji.Emojicon;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nl.ime.pinyin.ChineseInputProcessor;
import com.nl.ime.pinyin.PinyinEngine;
import com.nl.keyboard.attr.BaseKeyboard;
import com.nl.keyboard.attr.BaseKeyboardView;
import com.nl.keyboard.event.KeyboardChangedEvent;
import com.nl.keyboard.event.KeyboardHiddenEvent;
import com.nl.keyboard.speech.SpeechPopup;
import com.nl.keyboard.type.KeyboardTypes.KeyboardMode;
import com.nl.keyboard.type.KeyboardTypes.Language;
import com.nl.keyboard.view.CandidateView;
import com.nl.keyboard.view.KeyboardView;
import com.nl.keyboard.view.LatinKeyboardView;
import com.nl.keyboard.view.LeftScrollView;
import com.nl.keyboard.view.ParentView;
import com.nl.keyboard.view.SettingView;
import com.nl.keyboard.view.ThemeView;
import com.nl.theme.constant.ResourceConstant;
import com.nl.theme.event.ThemeColorChangedEvent;
import com.nl.theme.util.BackgroundHelper;
import com.nl.theme.util.ResourceUtil;
import com.nl.theme.util.SoundFeedback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the input method service and as the listener for keyboard, emoji and pinyin-option
 * events, so those views call straight back into this object.
 */
public class SoftKeyboard extends InputMethodService
        implements EmojiconsView.OnEmojiconBackspaceClickedListener,
        EmojiconsView.OnEmojiconCancelClickedListener,
        EmojiconGridView.OnEmojiconClickedListener,
        BaseKeyboardView.OnKeyboardActionListener, LeftScrollView.LeftScrollViewActionListener {

    /**
     * Read from a string resource in onCreate; in Chinese mode a key whose character is in this
     * string skips the processor and is committed directly.
     */
    private String wordSeparators;
    /**
     * The unshifted Tibetan home layout, or the Tibetan shift layout while shift is active.
     * toggleShift and handleCharacter move it between the two, and -2 from Tibetan symbols returns
     * to it.
     */
    private LatinKeyboard baseKeyboard;
    /**
     * Starts null, because baseKeyboard is still null when field initializers run;
     * loadLanguageKeyboard inside createKeyboards assigns it.
     */
    private LatinKeyboard currentKeyboard = baseKeyboard;
    private Language inputLanguage = Language.TIBETAN;
    /**
     * Mapped to a concrete layout by updateChineseKeyboard; T9 is also used for any value other
     * than STANDARD.
     */
    private KeyboardMode chineseLayout = KeyboardMode.T9;
    private ParentView parentView;
    private View keyboardContainer;
    private LatinKeyboardView latinKeyboardView;
    private ViewGroup panelContainer;
    private CandidateView candidateView;
    private LeftScrollView leftScrollView;
    private View leftMargin;
    private KeyboardView keyboardView;
    private SettingView settingView;
    private EmojiconsView emojiconsView;
    private SpeechPopup popup;

    private ThemeView themeView;
    private ImageView keyboardIcon;
    private ImageView themeIcon;
    private ImageView emojiIcon;
    private ImageView settingIcon;
    private ImageView collapseIcon;

    private LatinKeyboard symbolsKeyboard;
    private LatinKeyboard symbolsShiftKeyboard;

    private LatinKeyboard qwertyKeyboard;
    /**
     * Aliases either chineseKeyboardBase or chineseT9Keyboard, so identity checks against it match
     * whichever Chinese layout is selected.
     */
    private LatinKeyboard chineseKeyboard;
    private LatinKeyboard chineseKeyboardBase;
    private LatinKeyboard chineseT9Keyboard;
    private LatinKeyboard tibetanKeyboard;
    private LatinKeyboard tibetanShiftKeyboard;
    private LatinKeyboard tibetanSymbolsShiftKeyboard;
    private LatinKeyboard tibetanSymbolsKeyboard;
    /**
     * Used only to set the action-key label on every layout in onStartInput; chineseKeyboard is
     * left out because it is always one of these objects.
     */
    private LatinKeyboard[] allKeyboards;

    private final ChineseInputProcessor chineseInputProcessor = new ChineseInputProcessor();
    /**
     * Receives processor results, redraws the pinyin area, candidate strip and left option column,
     * and commits finished text to the editor.
     */
    private final ChineseInputProcessor.OnActionListener processorListener = new ChineseInputProcessor.OnActionListener() {

        @Override
        public void onPickDefaultWord(String word, boolean isPredicting) {
            PinyinEngine.refreshPinyinArea();
            updateCandidates(-1, isPredicting);
            updateLeftScroll(0);
            if (!isPredicting) {
                // Java string concatenation would turn a null word into the text "null", so it is
                // replaced with an empty string first.
                if (word == null) {
                    word = "";
                }
                String textToCommit = PinyinEngine.getPreSelectedWords();
                textToCommit += word;
                if (TextUtils.isEmpty(textToCommit)) {
                    textToCommit = PinyinEngine.getInputString();
                } else if (PinyinEngine.hasInvalidInputs()) {
                    textToCommit = PinyinEngine.getPreSelectedWords() + word + PinyinEngine.getInvalidInputs();
                }
                if (!TextUtils.isEmpty(textToCommit)) {
                    commitText(textToCommit.trim());
                }
            }
        }

        @Override
        public void onPickPinyin(int resultCount, int optionCount) {
            PinyinEngine.refreshPinyinArea();
            updateCandidates(resultCount, false);
            updateLeftScroll(optionCount);
        }

        @Override
        public void onPickWord(int resultCount, int optionCount, String word, boolean isFullMatch) {
            if (isFullMatch) {
                commitText(word);
            }
            PinyinEngine.refreshPinyinArea();
            updateCandidates(resultCount, isFullMatch);
            updateLeftScroll(optionCount);
        }

        @Override
        public void onProcessClear() {
            updateCandidates(-1, false);
            updateLeftScroll(0);
        }

        @Override
        public void onProcessDelete(int resultCount, int optionCount, boolean isChosen) {
            if (isChosen) {
                updateCandidates(-1, isChosen);
                updateLeftScroll(0);
            } else {
                String orgInput = PinyinEngine.getInputString();
                // deleteFirstWord is true when no results are reported and the input string is
                // already empty. In that case the strip is drawn as after a chosen word.
                boolean deleteFirstWord = resultCount == 0 && !isChosen && orgInput.length() == 0;
                PinyinEngine.refreshPinyinArea();
                updateCandidates(resultCount, deleteFirstWord || isChosen);
                updateLeftScroll(optionCount);
                if (resultCount < 0) {
                    sendKeyCode(KeyEvent.KEYCODE_DEL);
                }
            }
        }

        @Override
        public void onProcessEnter(boolean isPredicting) {
            boolean needsPerformAction = false;
            updateCandidates(-1, false);
            updateLeftScroll(0);
            String inputString = null;

            // Because of short-circuit evaluation, the assignment only runs when the engine was
            // not predicting, and inputString is only read in the else branch.
            if (isPredicting || TextUtils.isEmpty(inputString = PinyinEngine.getInputString())) {
                needsPerformAction = true;
            } else {
                commitText(inputString.trim().toLowerCase());
            }

            if (needsPerformAction) {
                // The same action-or-key choice as onKey uses for Enter on non-Chinese layouts.
                if (getImeAction() != EditorInfo.IME_ACTION_NONE) {
                    getCurrentInputConnection().performEditorAction(getImeAction());
                } else {
                    sendKeyCode(KeyEvent.KEYCODE_ENTER);
                }
            }
        }

        @Override
        public void onProcessKey(int resultCount, int optionCount) {
            PinyinEngine.refreshPinyinArea();
            updateCandidates(resultCount, false);
            updateLeftScroll(optionCount);
        }

        @Override
        public void onProcessSpace(String input, boolean isChosen) {
            if (isChosen) {
                updateCandidates(-1, true);
                updateLeftScroll(0);
                sendKeyChar(' ');
            } else {
                if (!TextUtils.isEmpty(input)) {
                    updateCandidates(-1, isChosen);
                    updateLeftScroll(0);
                    commitText(input);
                } else {
                    sendKeyChar(' ');
                }
            }
        }
    };

    /**
     * candidateView exists only after onCreateInputView, but processor callbacks and lifecycle
     * methods can run earlier. Callers pass -1 when no result count applies.
     */
    private void updateCandidates(int resultCount, boolean isFinished) {
        if (candidateView != null) {
            candidateView.updateCandidates(resultCount, isFinished);
        }
    }

    /**
     * Does nothing until the input view exists. A null keyboard rebuilds all layouts and resets to
     * Tibetan; setInputLanguage then calls back here with the new non-null baseKeyboard, so the
     * recursion stops after one level.
     */
    private void switchKeyboard(LatinKeyboard keyboard) {
        if (latinKeyboardView != null) {
            if (keyboard == null) {
                createKeyboards();
                setInputLanguage(Language.TIBETAN);
            } else {
                currentKeyboard = keyboard;
                // The pinyin option column is only shown for the T9 layout
                if (currentKeyboard == chineseT9Keyboard) {
                    leftMargin.setVisibility(View.VISIBLE);
                    leftScrollView.show();
                } else {
                    leftMargin.setVisibility(View.GONE);
                    leftScrollView.hide();
                }

                latinKeyboardView.setKeyboard(keyboard);
                // The view's shift indicator follows the layout's own flag, which toggleShift sets
                // before switching.
                latinKeyboardView.setShifted(currentKeyboard.isShifted());
            }
        }
    }

    /**
     * This is used for all non-Chinese layouts; digits go out as key events. Tibetan shift is
     * one-shot: after a single character it returns to the unshifted Tibetan keyboard and makes
     * that the base again.
     */
    private void handleCharacter(int primaryCode, int[] keyCodes) {
        // Digits never reach commitText here; they go out as KEYCODE_0..KEYCODE_9 events.
        if (primaryCode >= '0' && primaryCode <= '9') {
            handleDigit(primaryCode);
            return;
        }
        // Upper-casing depends on the view's shift state, and only while the input view is on
        // screen.
        if (isInputViewShown() && latinKeyboardView.isShifted()) {
            primaryCode = Character.toUpperCase(primaryCode);
        }

        commitText(String.valueOf((char) primaryCode));
        // A one-shot Tibetan shift ends here, so exactly one shifted character is typed per shift
        // press.
        if (currentKeyboard == tibetanShiftKeyboard) {
            baseKeyboard = tibetanKeyboard;
            switchKeyboard(baseKeyboard);
        }
    }

    /**
     * A down and an up event are sent as a pair so the editor sees one complete key press.
     */
    private void sendKeyCode(int keyCode) {
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Every layout is built anew, so all shift flags reset and baseKeyboard returns to unshifted
     * Tibetan. updateChineseKeyboard must run after both Chinese layouts exist so the alias points
     * at the new object. Because the old objects are discarded, loadLanguageKeyboard at the end
     * must reassign currentKeyboard, or later identity checks would fail.
     */
    private void createKeyboards() {
        qwertyKeyboard = new LatinKeyboard(this, R.xml.qwerty);
        chineseKeyboardBase = new LatinKeyboard(this, R.xml.chinese);
        chineseT9Keyboard = new LatinKeyboard(this, R.xml.chinese_t9);
        updateChineseKeyboard();
        tibetanKeyboard = new LatinKeyboard(this, R.xml.tibetan);
        tibetanShiftKeyboard = new LatinKeyboard(this, R.xml.tibetan_shift);
        tibetanSymbolsKeyboard = new LatinKeyboard(this, R.xml.tibetan_symbols);
        tibetanSymbolsShiftKeyboard = new LatinKeyboard(this, R.xml.tibetan_symbols_shift);
        baseKeyboard = tibetanKeyboard;
        symbolsKeyboard = new LatinKeyboard(this, R.xml.symbols);
        symbolsShiftKeyboard = new LatinKeyboard(this, R.xml.symbols_shift);

        allKeyboards = new LatinKeyboard[]{symbolsKeyboard, symbolsShiftKeyboard, qwertyKeyboard, chineseKeyboardBase, chineseT9Keyboard,
                tibetanKeyboard, tibetanShiftKeyboard, tibetanSymbolsKeyboard, tibetanSymbolsShiftKeyboard};

        // Attached on every rebuild; the processor object itself is created once and kept.
        chineseInputProcessor.setOnActionListener(processorListener);
        loadLanguageKeyboard();
    }

    /**
     * Android key codes 0 to 9 are consecutive, so '7' (55) maps to KEYCODE_0 + 55 - 48, which is
     * KEYCODE_7. handleKey also sends separators and shifted letters here, and those are committed
     * as characters, upper-cased while the view is shifted.
     */
    private void handleDigit(int primaryCode) {
        if (primaryCode >= '0' && primaryCode <= '9') {
            sendKeyCode(KeyEvent.KEYCODE_0 + primaryCode - '0');
            return;
        }

        String character = String.valueOf((char) primaryCode);
        if (latinKeyboardView.isShifted()) {
            character = character.toUpperCase();
        }

        commitText(character);
    }

    /**
     * Only chooses currentKeyboard; callers must then call switchKeyboard to show it. Any language
     * other than Chinese or English is folded to Tibetan, which uses baseKeyboard and may
     * therefore land on the shift layout.
     */
    private void loadLanguageKeyboard() {
        switch (inputLanguage) {
            case CHINESE:
                currentKeyboard = chineseKeyboard;
                break;
            case ENGLISH:
                // English always starts unshifted.
                qwertyKeyboard.setShifted(false);
                currentKeyboard = qwertyKeyboard;
                break;
            case TIBETAN:
            default:
                inputLanguage = Language.TIBETAN;
                currentKeyboard = baseKeyboard;
                break;
        }
    }

    /**
     * Skipped before the view exists and while the option column is not VISIBLE, which
     * switchKeyboard allows only on the T9 layout.
     */
    private void updateLeftScroll(int optionCount) {
        if (leftScrollView != null && leftScrollView.getVisibility() == View.VISIBLE) {
            leftScrollView.showPinyinOptions(optionCount);
        }
    }

    private void applyTheme() {
        // parentView is set together with all the views used below, so this one check covers them
        // before onCreateInputView has run.
        if (parentView != null) {
            BackgroundHelper.setBackgroundKeepPadding(parentView, ResourceUtil.getDrawable(ResourceConstant.BKG_KEYBOARD));
            BackgroundHelper.setBackgroundKeepPadding(panelContainer, ResourceUtil.getDrawable(ResourceConstant.BKG_PANEL));
            BackgroundHelper.setBackgroundKeepPadding(candidateView, ResourceUtil.getDrawable(ResourceConstant.BKG_PANEL));
            keyboardIcon.setImageDrawable(ResourceUtil.getDrawable(ResourceConstant.IC_PANEL_KEYBOARD));
            themeIcon.setImageDrawable(ResourceUtil.getDrawable(ResourceConstant.IC_PANEL_THEME));
            emojiIcon.setImageDrawable(ResourceUtil.getDrawable(ResourceConstant.IC_PANEL_EMOJI));
            settingIcon.setImageDrawable(ResourceUtil.getDrawable(ResourceConstant.IC_PANEL_SETTING));
            collapseIcon.setImageDrawable(ResourceUtil.getDrawable(ResourceConstant.IC_PANEL_COLLAPSE));
        }
    }

    /**
     * Compares one char, so code points above U+FFFF are cut to their low 16 bits before the
     * lookup.
     */
    private boolean isWordSeparator(int code) {
        return getWordSeparators().contains(String.valueOf((char) code));
    }

    /**
     * Showing only marks the icon and sizes the panel; the icon click handlers hide the other
     * panels.
     */
    private void showKeyboardPanel() {
        keyboardIcon.setSelected(true);
        keyboardView.setLayoutParams(createPanelLayoutParams());
        keyboardView.setVisibility(View.VISIBLE);
    }

    private void showThemePanel() {
        themeIcon.setSelected(true);
        themeView.setSelected(true);
        themeView.setLayoutParams(createPanelLayoutParams());
        themeView.setVisibility(View.VISIBLE);
    }

    private void showEmojiPanel() {
        emojiIcon.setSelected(true);
        // Pending pinyin is committed first so that emoji land after it in the editor.
        commitPendingPinyin();
        emojiconsView.setLayoutParams(createPanelLayoutParams());
        emojiconsView.setVisibility(View.VISIBLE);
        // Listeners are set each time the panel opens, and they route emoji and its backspace and
        // cancel buttons back to this service.
        emojiconsView.setOnEmojiconCancelClickedListener(this);
        emojiconsView.setOnEmojiconBackspaceClickedListener(this);
        emojiconsView.setOnEmojiconClickedListener(this);
    }

    private void showSettingPanel() {
        settingIcon.setSelected(true);
        settingView.setSelected(true);
        settingView.setLayoutParams(createPanelLayoutParams());
        settingView.setVisibility(View.VISIBLE);
    }

    // Panels cover the keyboard area including its vertical margins
    private FrameLayout.LayoutParams createPanelLayoutParams() {
        int top = ((ViewGroup.MarginLayoutParams) keyboardContainer.getLayoutParams()).topMargin;
        int bottom = ((ViewGroup.MarginLayoutParams) keyboardContainer.getLayoutParams()).bottomMargin;
        // For example, a 600 px container with margins of 10 and 20 gives a 630 px panel. Before
        // layout, width and height read 0.
        return new FrameLayout.LayoutParams(keyboardContainer.getWidth(), keyboardContainer.getHeight() + top + bottom);
    }

    /**
     * Null checks allow calls from lifecycle and config-change paths before the input view exists.
     * Each icon and its view are assigned together in onCreateInputView.
     */
    private void hideKeyboardPanel() {
        if (keyboardIcon != null) {
            keyboardIcon.setSelected(false);
            if (keyboardView != null) {
                keyboardView.setVisibility(View.GONE);
            }
        }
    }

    public void hideThemePanel() {
        if (themeIcon != null) {
            themeIcon.setSelected(false);
            if (themeView != null) {
                themeView.setVisibility(View.GONE);
            }
        }
    }

    private void hideEmojiPanel() {
        if (emojiIcon != null) {
            emojiIcon.setSelected(false);
            if (emojiconsView != null) {
                emojiconsView.setVisibility(View.GONE);
            }
        }
    }

    private void hideSettingPanel() {
        if (settingIcon != null) {
            settingIcon.setSelected(false);
            if (settingView != null) {
                settingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chinese starts the processor with this service; English and Tibetan release it. It runs on
     * every language change, view creation and view start, so it tracks the current inputLanguage.
     */
    private void updateProcessorForLanguage() {
        switch (inputLanguage) {
            case CHINESE:
                chineseInputProcessor.onCreate(this);
                break;
            case ENGLISH:
                chineseInputProcessor.onDestroy();
                break;
            case TIBETAN:
                chineseInputProcessor.onDestroy();
                break;
            default:
                break;
        }
    }

    /**
     * Pending pinyin is committed before the strip is cleared so the composed text reaches the
     * editor. Then all overlays close, the window hides and a KeyboardHiddenEvent is posted.
     */
    private void closeInputPanels() {
        commitPendingPinyin();
        updateCandidates(-1, false);
        updateLeftScroll(0);
        dismissPopup();
        hideKeyboardPanel();
        hideThemePanel();
        hideSettingPanel();
        hideEmojiPanel();
        requestHideSelf(0);
        if (latinKeyboardView != null) {
            latinKeyboardView.closeKeyboard();
        }
        EventBus.getDefault().post(new KeyboardHiddenEvent());
    }

    /**
     * Acts only while the Chinese layout is actually on screen, judged by the view's keyboard
     * rather than by inputLanguage.
     */
    private void commitPendingPinyin() {
        if (latinKeyboardView != null && chineseKeyboard == latinKeyboardView.getKeyboard()) {
            chineseInputProcessor.pickDefaultWord();
        }
    }

    /**
     * A field with the no-enter-action flag (a multi-line field) has no action, so it gets the
     * enter key. Callers perform the editor action unless the result is IME_ACTION_NONE.
     */
    private int getImeAction() {
        // For example, IME_ACTION_SEARCH combined with other flags masks to IME_ACTION_SEARCH.
        // IME_ACTION_UNSPECIFIED (0) is not NONE, so callers still perform it as an editor action.
        int imeOptions = getCurrentInputEditorInfo().imeOptions;
        return (imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0 ? EditorInfo.IME_ACTION_NONE : imeOptions & EditorInfo.IME_MASK_ACTION;
    }

    /**
     * Toggles only between Chinese and English. From Tibetan or any symbol layout, the key does
     * nothing.
     */
    private void toggleLanguage() {
        if (currentKeyboard == chineseKeyboard) {
            commitPendingPinyin();
            setInputLanguage(Language.ENGLISH);
        } else if (currentKeyboard == qwertyKeyboard) {
            setInputLanguage(Language.CHINESE);
        }
    }

    private void clearProcessor() {
        chineseInputProcessor.processClear();
        updateCandidates(-1, false);
        updateLeftScroll(0);
    }

    /**
     * Sends a delete to the editor and then clears any composing span.
     */
    private void deleteBackward() {
        sendKeyCode(KeyEvent.KEYCODE_DEL);
        getCurrentInputConnection().setComposingText("", 0);
    }

    /**
     * The local variable hides the field and holds the layout the view actually shows. qwerty
     * flips its own flag, symbol pairs swap to their partner, Tibetan moves to its shift layout
     * and updates baseKeyboard so returning from symbols keeps the shift, and Chinese only flips
     * the view's flag.
     */
    private void toggleShift() {
        if (latinKeyboardView != null) {
            BaseKeyboard currentKeyboard = latinKeyboardView.getKeyboard();
            if (qwertyKeyboard == currentKeyboard) {
                qwertyKeyboard.setShifted(!qwertyKeyboard.isShifted());
                switchKeyboard(qwertyKeyboard);
            } else if (currentKeyboard == tibetanSymbolsKeyboard) {
                tibetanSymbolsKeyboard.setShifted(false);
                tibetanSymbolsShiftKeyboard.setShifted(true);
                switchKeyboard(tibetanSymbolsShiftKeyboard);
            } else if (currentKeyboard == tibetanSymbolsShiftKeyboard) {
                tibetanSymbolsKeyboard.setShifted(false);
                tibetanSymbolsShiftKeyboard.setShifted(false);
                switchKeyboard(tibetanSymbolsKeyboard);
            } else if (currentKeyboard == symbolsKeyboard) {
                symbolsKeyboard.setShifted(false);
                symbolsShiftKeyboard.setShifted(true);
                switchKeyboard(symbolsShiftKeyboard);
            } else if (currentKeyboard == symbolsShiftKeyboard) {
                symbolsShiftKeyboard.setShifted(false);
                symbolsKeyboard.setShifted(false);
                switchKeyboard(symbolsKeyboard);
            } else if (currentKeyboard == tibetanKeyboard) {
                tibetanKeyboard.setShifted(false);
                baseKeyboard = tibetanShiftKeyboard;
                tibetanShiftKeyboard.setShifted(true);
                switchKeyboard(tibetanShiftKeyboard);
            } else if (currentKeyboard == tibetanShiftKeyboard) {
                // The shift layout keeps its flag set so the next time it is shown the indicator
                // is already on.
                tibetanShiftKeyboard.setShifted(true);
                tibetanKeyboard.setShifted(false);
                baseKeyboard = tibetanKeyboard;
                switchKeyboard(tibetanKeyboard);
            } else if (currentKeyboard == chineseKeyboard) {
                latinKeyboardView.setShifted(!latinKeyboardView.isShifted());
            }
        }
    }

    private String getWordSeparators() {
        return wordSeparators;
    }

    private void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Created once and reused; it is placed at a y offset equal to the panel bar's height.
     */
    private void showPopup() {
        if (popup == null) {
            popup = new SpeechPopup(this, parentView);
        }
        popup.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, panelContainer.getHeight());
    }

    /**
     * Only reassigns the alias; callers must switch to it to change what is shown.
     */
    private void updateChineseKeyboard() {
        switch (chineseLayout) {
            case STANDARD:
                chineseKeyboard = chineseKeyboardBase;
                break;
            case T9:
            default:
                chineseKeyboard = chineseT9Keyboard;
                break;
        }
    }

    public Language getInputLanguage() {
        return inputLanguage;
    }

    @Override
    public void onSpeechClicked(int primaryCode) {
        // Only the speech key opens the speech popup, and pending pinyin is committed first.
        if (primaryCode == BaseKeyboardView.KEYCODE_SPEECH) {
            commitPendingPinyin();
            showPopup();
        }
    }

    /**
     * Forwards a candidate position and word to the processor.
     */
    public void pickWord(int position, String word) {
        chineseInputProcessor.pickWord(position, word);
    }

    /**
     * Used only while the Chinese layout is shown. Negative codes are control keys: -9 toggles
     * language, -8 clears, -1 shifts, -5 deletes through the processor, and -2 commits pinyin and
     * opens symbols. Enter and space also go to the processor so it can choose between committing
     * and acting.
     */
    public void handleKey(int primaryCode, int[] keyCodes) {
        switch (primaryCode) {
            case -9:
                toggleLanguage();
                break;
            case -8:
                clearProcessor();
                break;
            case -1:
                toggleShift();
                break;
            case -5:
                chineseInputProcessor.processDelete();
                break;
            case -2:
                commitPendingPinyin();
                switchKeyboard(symbolsKeyboard);
                break;
            case '\n':
                chineseInputProcessor.processEnter();
                break;
            case ' ':
                chineseInputProcessor.processSpace();
                break;
            default:
                // Separators and shifted keys skip the processor. For example, a shifted 'a'
                // commits pending pinyin, commits "A", then drops the one-shot shift.
                if (isWordSeparator(primaryCode) || latinKeyboardView.isShifted()) {
                    commitPendingPinyin();
                    handleDigit(primaryCode);
                    if (latinKeyboardView.isShifted()) {
                        latinKeyboardView.setShifted(false);
                    }
                } else {
                    // Every other key is fed to the processor as a one-character string.
                    chineseInputProcessor.processKey(String.valueOf((char) primaryCode));
                }
        }
    }

    @Override
    public void onBackspaceClicked(View view) {
        // The emoji panel's backspace deletes straight from the editor and bypasses the processor.
        SoundFeedback.playAsync();
        sendKeyCode(KeyEvent.KEYCODE_DEL);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        SoundFeedback.playAsync();
        commitText(emojicon.getEmoji());
    }

    /**
     * Picking a Chinese layout also switches the language to Chinese so the new layout is shown at
     * once.
     */
    public void setChineseLayout(KeyboardMode layout) {
        chineseLayout = layout;
        updateChineseKeyboard();
        setInputLanguage(Language.CHINESE);
    }

    /**
     * Needs the input view, because emojiconsView is used without a null check. The order matters:
     * the locale is set, then currentKeyboard is chosen, the processor started or stopped, the
     * layout shown, and the keyboard panel closed.
     */
    public void setInputLanguage(Language inputLanguage) {
        this.inputLanguage = inputLanguage;
        emojiconsView.setLocale(inputLanguage == Language.TIBETAN ? KeyboardLocale.LOCALE_TIBETAN : KeyboardLocale.LOCALE_CHINESE);
        loadLanguageKeyboard();
        updateProcessorForLanguage();
        switchKeyboard(currentKeyboard);
        hideKeyboardPanel();
    }

    @Override
    public void onEmojiconTextClicked(CharSequence charSequence) {
        SoundFeedback.playAsync();
        if (currentKeyboard == chineseT9Keyboard) {
            chineseInputProcessor.processKey(charSequence.toString());
        }
    }

    /**
     * A cursor position of 1 leaves the cursor just after the committed text.
     */
    public void commitText(String text) {
        getCurrentInputConnection().commitText(text, 1);
    }

    public KeyboardMode getChineseLayout() {
        return chineseLayout;
    }

    @Override
    public void onOptionIndexSelected(int index) {
        chineseInputProcessor.pickPinyin(index);
    }

    @Override
    public void onCancelClicked(View view) {
        SoundFeedback.playAsync();
        hideEmojiPanel();
    }

    @Override
    public void onOptionTextSelected(String optionText) {
        commitPendingPinyin();
        commitText(optionText);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        dismissPopup();
        hideKeyboardPanel();
        hideThemePanel();
        hideSettingPanel();
        hideEmojiPanel();
        updateCandidates(-1, false);
        updateLeftScroll(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        wordSeparators = getResources().getString(R.string.word_separators);
        EventBus.getDefault().register(this);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateInputView() {
        parentView = (ParentView) getLayoutInflater().inflate(R.layout.softkeyboard, null);
        SoundFeedback.disableFeedback(parentView);
        keyboardContainer = parentView.findViewById(R.id.keyboard_container);
        latinKeyboardView = parentView.findViewById(R.id.latin_keyboard_view);
        latinKeyboardView.setOnKeyboardActionListener(this);
        latinKeyboardView.setProximityCorrectionEnabled(true);
        latinKeyboardView.setBackground(null);
        panelContainer = parentView.findViewById(R.id.panel);
        candidateView = parentView.findViewById(R.id.candidate_view);
        candidateView.setSoftKeyboard(this);
        candidateView.initViews();
        // The candidate strip lives inside this input view, so the framework's separate candidates
        // area stays hidden.
        setCandidatesViewShown(false);
        emojiconsView = parentView.findViewById(R.id.emojis_view);
        emojiconsView.setLocale(inputLanguage == Language.TIBETAN ? KeyboardLocale.LOCALE_TIBETAN : KeyboardLocale.LOCALE_CHINESE);
        leftScrollView = parentView.findViewById(R.id.left_scroll);
        leftScrollView.setOnLeftScrollViewActionListener(this);
        leftMargin = parentView.findViewById(R.id.left_margin);
        keyboardView = parentView.findViewById(R.id.keyboard_view);
        keyboardView.setSoftKeyboard(this);
        themeView = parentView.findViewById(R.id.theme_view);
        settingView = parentView.findViewById(R.id.setting_view);
        keyboardIcon = parentView.findViewById(R.id.ic_panel_keyboard);
        themeIcon = parentView.findViewById(R.id.ic_panel_theme);
        emojiIcon = parentView.findViewById(R.id.ic_panel_emoji);
        settingIcon = parentView.findViewById(R.id.ic_panel_setting);
        collapseIcon = parentView.findViewById(R.id.ic_panel_collapse);
        applyTheme();

        // Each icon toggles its own panel. Opening one hides the other three, so at most one
        // overlay is visible after any icon click.
        keyboardIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundFeedback.playAsync();
                if (keyboardIcon.isSelected()) {
                    hideKeyboardPanel();
                } else {
                    showKeyboardPanel();
                    hideThemePanel();
                    hideEmojiPanel();
                    hideSettingPanel();
                }
            }
        });
        themeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundFeedback.playAsync();
                if (themeIcon.isSelected()) {
                    hideThemePanel();
                } else {
                    hideKeyboardPanel();
                    showThemePanel();
                    hideEmojiPanel();
                    hideSettingPanel();
                }
            }
        });
        emojiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundFeedback.playAsync();
                if (emojiIcon.isSelected()) {
                    hideEmojiPanel();
                } else {
                    showEmojiPanel();
                    hideKeyboardPanel();
                    hideThemePanel();
                    hideSettingPanel();
                }
            }
        });
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundFeedback.playAsync();
                if (settingIcon.isSelected()) {
                    hideSettingPanel();
                } else {
                    hideKeyboardPanel();
                    hideThemePanel();
                    hideEmojiPanel();
                    showSettingPanel();
                }
            }
        });
        collapseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundFeedback.playAsync();
                closeInputPanels();
            }
        });
        updateProcessorForLanguage();
        switchKeyboard(currentKeyboard);
        return parentView;
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype newSubtype) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
    }

    /**
     * The processor is released whenever input ends; onStartInputView starts it again if the
     * language is Chinese.
     */
    @Override
    public void onFinishInput() {
        super.onFinishInput();
        chineseInputProcessor.onDestroy();
        if (latinKeyboardView != null) {
            latinKeyboardView.closeKeyboard();
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        commitPendingPinyin();
        updateCandidates(-1, false);
        updateLeftScroll(0);
        dismissPopup();
        hideKeyboardPanel();
        hideThemePanel();
        hideSettingPanel();
        hideEmojiPanel();
    }

    @Override
    public void onInitializeInterface() {
        createKeyboards();
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        SoundFeedback.playAsync();
        if (latinKeyboardView != null && chineseKeyboard == latinKeyboardView.getKeyboard()) {
            handleKey(primaryCode, keyCodes);
        } else if (primaryCode == -9) {
            toggleLanguage();
        } else if (primaryCode == '\n') {
            if (getImeAction() != EditorInfo.IME_ACTION_NONE) {
                getCurrentInputConnection().performEditorAction(getImeAction());
            } else {
                sendKeyCode(KeyEvent.KEYCODE_ENTER);
            }
        } else if (primaryCode == -5) {
            deleteBackward();
        } else if (primaryCode == -1) {
            toggleShift();
        } else if (primaryCode == -2 && latinKeyboardView != null) {
            BaseKeyboard keyboard = latinKeyboardView.getKeyboard();
            if (keyboard == symbolsKeyboard || keyboard == symbolsShiftKeyboard) {
                if (inputLanguage == Language.ENGLISH) {
                    qwertyKeyboard.setShifted(false);
                    switchKeyboard(qwertyKeyboard);
                } else {
                    switchKeyboard(chineseKeyboard);
                }
            } else if (keyboard == qwertyKeyboard) {
                switchKeyboard(symbolsKeyboard);
            } else if (keyboard == tibetanSymbolsKeyboard || keyboard == tibetanSymbolsShiftKeyboard) {
                switchKeyboard(baseKeyboard);
            } else if (keyboard == tibetanKeyboard || keyboard == tibetanShiftKeyboard) {
                switchKeyboard(tibetanSymbolsKeyboard);
            }
        } else {
            handleCharacter(primaryCode, keyCodes);
        }
    }

    /**
     * The first Back press while the keyboard view shows a popup only closes that popup. A later
     * Back closes all panels and still reaches the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A repeated Back event skips this branch, so a held key goes on to close the
                // panels.
                if (event.getRepeatCount() == 0 && latinKeyboardView != null && latinKeyboardView.isPopupShowing()) {
                    latinKeyboardView.closeKeyboard();
                    return true;
                }
                closeInputPanels();
                break;
            case KeyEvent.KEYCODE_ENTER:
                // Returning false leaves a hardware Enter unhandled by this method.
                return false;
            case KeyEvent.KEYCODE_DEL:
                // A hardware delete takes the soft delete path, also before the input view exists.
                onKey(-5, null);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardChangedEvent message) {
        switchKeyboard(currentKeyboard);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeColorChangedEvent message) {
        dismissPopup();
        hideKeyboardPanel();
        hideSettingPanel();
        hideEmojiPanel();
        hideThemePanel();
        createKeyboards();
        switchKeyboard(currentKeyboard);
        applyTheme();
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_TEXT:
                switch (attribute.inputType & InputType.TYPE_MASK_VARIATION) {
                    case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                    case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                        currentKeyboard = qwertyKeyboard;
                        inputLanguage = Language.ENGLISH;
                    default:
                        break;
                }
                break;
            default:
                if (currentKeyboard == null || inputLanguage == Language.UNKNOWN) {
                    currentKeyboard = baseKeyboard;
                    inputLanguage = Language.TIBETAN;
                    break;
                }
        }

        // Every layout gets the action label for this field's imeOptions, so switching layouts
        // later keeps a matching Enter key.
        for (LatinKeyboard keyboard : allKeyboards) {
            keyboard.setActionLabel(getResources(), attribute.imeOptions);
        }
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        updateProcessorForLanguage();
        switchKeyboard(currentKeyboard);
        latinKeyboardView.closeKeyboard();
    }

    @Override
    public void onText(CharSequence text) {
        commitText(text.toString());
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }
}
