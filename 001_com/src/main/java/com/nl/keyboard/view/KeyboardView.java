/*
 * Panel of four buttons that switch the keyboard between Tibetan, standard Chinese, Chinese T9 and
 * English input. Each click sets the choice on SoftKeyboard. updateSelectionState then reads the
 * language and Chinese layout back from it and marks the matching button selected. Theme colors
 * and backgrounds are applied on ThemeColorChangedEvent and whenever the panel is made visible;
 * the Tibetan button's typeface also follows ThemeListChangedEvent. The view fields are filled by
 * ButterKnife through KeyboardView_ViewBinding, cleared on detach and bound again on the next
 * attach.
 */
package com.nl.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.nl.keyboard.R;
import com.nl.keyboard.SoftKeyboard;
import com.nl.keyboard.type.KeyboardTypes;
import com.nl.theme.constant.ResourceConstant;
import com.nl.theme.event.ThemeColorChangedEvent;
import com.nl.theme.event.ThemeListChangedEvent;
import com.nl.theme.util.BackgroundHelper;
import com.nl.theme.util.ResourceUtil;
import com.nl.theme.util.SoundFeedback;
import com.nl.theme.util.TypefaceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeyboardView extends LinearLayout {

    @BindView(R.id.root) View mRoot;
    @BindView(R.id.tibetan) TextView mTibetan;
    @BindView(R.id.chinese) TextView mChinese;
    @BindView(R.id.chinese_t9) TextView mChineseT9;
    @BindView(R.id.english) TextView mEnglish;

    private Unbinder        unbinder;
    /**
     * Holds the language state the buttons read and write. Until it is set, clicks only play the
     * sound and leave the selection as it is.
     */
    private SoftKeyboard softKeyboard;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Children are inflated here, before onFinishInflate binds them, so the bound ids can be
        // found there.
        inflater.inflate(R.layout.view_keyboard, this, true);
    }

    private void applyTheme() {
        // Swaps the root's background while keeping its padding.
        BackgroundHelper.setBackgroundKeepPadding(mRoot, ResourceUtil.getDrawable(ResourceConstant.BKG_KEYBOARD));

        TextView[] array = { mTibetan, mChinese, mChineseT9, mEnglish };
        for (TextView item : array) {
            // All four buttons get the same drawable and color list; only their selected flags set
            // them apart.
            item.setBackground(ResourceUtil.getDrawable(ResourceConstant.BKG_KEYBOARD_VIEW_BUTTON));
            item.setTextColor(ResourceUtil.getColorStateList(ResourceConstant.COLOR_KEYBOARD_VIEW_ITEM));
        }
    }

    /**
     * All flags are cleared first, so at most one stays selected. A Chinese layout other than
     * STANDARD or T9 leaves none selected. A null keyboard returns before any flag is touched.
     */
    private void updateSelectionState() {
        if (softKeyboard == null) {
            return;
        }

        mTibetan.setSelected(false);
        mChinese.setSelected(false);
        mChineseT9.setSelected(false);
        mEnglish.setSelected(false);

        switch (softKeyboard.getInputLanguage()) {
            case TIBETAN:
                mTibetan.setSelected(true);
                break;

            case CHINESE:
                switch (softKeyboard.getChineseLayout()) {
                    case STANDARD:
                        mChinese.setSelected(true);
                        break;

                    case T9:
                        mChineseT9.setSelected(true);
                        break;
                }
                break;

            case ENGLISH:
                mEnglish.setSelected(true);
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A panel attached again after a detach is bound and registered again.
        if (!EventBus.getDefault().isRegistered(this)) {
            // Being unregistered marks a detach, after which the fields cleared by unbind must be
            // bound again.
            unbinder = ButterKnife.bind(this);
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulls the five bound view fields.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bound here so the click listeners below can be attached to the buttons.
        unbinder = ButterKnife.bind(this);

        mTibetan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (softKeyboard != null) {
                    // The keyboard is changed first and the highlight is then read back from it,
                    // so the highlight shows what SoftKeyboard holds, not just the tapped button.
                    softKeyboard.setInputLanguage(KeyboardTypes.Language.TIBETAN);
                }
                updateSelectionState();
                SoundFeedback.playAsync();
            }
        });

        mChinese.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (softKeyboard != null) {
                    // Only the layout is set here. updateSelectionState marks a Chinese button
                    // only while getInputLanguage() reports CHINESE.
                    softKeyboard.setChineseLayout(KeyboardTypes.KeyboardMode.STANDARD);
                }
                updateSelectionState();
                SoundFeedback.playAsync();
            }
        });

        mChineseT9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (softKeyboard != null) {
                    softKeyboard.setChineseLayout(KeyboardTypes.KeyboardMode.T9);
                }
                updateSelectionState();
                SoundFeedback.playAsync();
            }
        });

        mEnglish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (softKeyboard != null) {
                    softKeyboard.setInputLanguage(KeyboardTypes.Language.ENGLISH);
                }
                updateSelectionState();
                SoundFeedback.playAsync();
            }
        });
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeListChangedEvent event) {
        // Only the Tibetan button's typeface follows the theme list; the other labels keep theirs.
        TypefaceUtil.applyTypeface(mTibetan);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeColorChangedEvent event) {
        applyTheme();
    }

    public void setSoftKeyboard(SoftKeyboard softKeyboard) {
        // Marks the current language at once, since otherwise selection is refreshed only by a
        // click or by showing the panel.
        this.softKeyboard = softKeyboard;
        updateSelectionState();
    }

    @Override
    public void setVisibility(int visibility) {
        // Theme, typeface and selection are refreshed before the view becomes visible, so it does
        // not appear with stale styling. Hiding skips this work.
        if (visibility == VISIBLE) {
            applyTheme();
            TypefaceUtil.applyTypeface(mTibetan);
            updateSelectionState();
        }
        super.setVisibility(visibility);
    }
}
