/*
 * Vertical column beside the keyboard. It lists either fixed punctuation marks or the pinyin
 * options PinyinEngine offers for the current input. Each list is rebuilt from scratch in
 * mLeftPanel as option TextViews separated by one-pixel dividers, and the trailing divider is
 * removed. A punctuation click reports the tapped text through onOptionTextSelected. A pinyin
 * click reports the option's index through onOptionIndexSelected, computed from its child
 * position. show() starts with punctuation, and showPinyinOptions switches between the two lists
 * as the count changes.
 */
package com.nl.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nl.ime.pinyin.PinyinEngine;
import com.nl.keyboard.R;
import com.nl.theme.constant.ResourceConstant;
import com.nl.theme.util.BackgroundHelper;
import com.nl.theme.util.ResourceUtil;
import com.nl.theme.util.SoundFeedback;

import me.grantland.widget.AutofitHelper;

public class LeftScrollView extends ScrollView {

    @BindView(R.id.left_panel) LinearLayout mLeftPanel;

    private LeftScrollViewActionListener listener;

    public LeftScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No scroll bar is drawn, and fillViewport stretches the panel to the view's height even
        // when the list is short.
        setScrollBarSize(0);
        setFillViewport(true);
    }

    private TextView createOptionView(String text) {
        // Inflated without a parent, so the layout's own params are dropped and callers supply
        // them in addView.
        TextView option = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_pinyin_option, null);
        option.setText(text);
        // Shrinks the text size so the text fits the option's bounds.
        AutofitHelper.create(option);
        return option;
    }

    private void populatePunctuation() {
        // Clearing first keeps repeated calls from stacking a second list.
        mLeftPanel.removeAllViews();
        final String[] punctuations = { "，", "。", "？", "...", "！", "~", "@", "#" };

        for (String p : punctuations) {
            TextView option = createOptionView(p);
            option.setTextColor(ResourceUtil.getColorStateList(ResourceConstant.COLOR_PINYIN_OPTION_TEXT));
            option.setBackground(ResourceUtil.getDrawable(ResourceConstant.BKG_PINYIN_OPTION));
            option.setOnClickListener(itemClickListener);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(getContext().getResources().getDimensionPixelSize(R.dimen.pinyin_option_margin), 0,
                getContext().getResources().getDimensionPixelSize(R.dimen.pinyin_option_margin), 0);
            // Example: 8 marks add 16 children. Dropping the trailing divider leaves 15, with the
            // marks at even indexes 0 to 14.
            mLeftPanel.addView(option, layoutParams);

            ImageView split = new ImageView(getContext());
            split.setBackgroundColor(ResourceUtil.getColor(ResourceConstant.COLOR_PINYIN_OPTION_SPLIT));
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            layoutParams.setMargins(getContext().getResources().getDimensionPixelSize(R.dimen.pinyin_option_split_margin),
                0, getContext().getResources().getDimensionPixelSize(R.dimen.pinyin_option_split_margin), 0);
            mLeftPanel.addView(split, layoutParams);
        }

        // Remove the last split
        mLeftPanel.removeViewAt(mLeftPanel.getChildCount() - 1);
        mLeftPanel.requestLayout();
        SoundFeedback.disableFeedback(mLeftPanel);
    }

    public void show() {
        setVisibility(VISIBLE);
        requestLayout();
        // The list is filled after the view is made visible. The panel background is set last,
        // keeping its padding.
        populatePunctuation();
        BackgroundHelper.setBackgroundKeepPadding(this, ResourceUtil.getDrawable(ResourceConstant.BKG_LEFT_PANEL));
    }

    public void showPinyinOptions(int pinyinCount) {
        // A new list starts at the top instead of at the old scroll offset.
        scrollTo(0, 0);

        // A count of 0 falls back to the punctuation list instead of an empty column.
        if (pinyinCount == 0) {
            // populate punctuation
            populatePunctuation();
        } else {
            // populate pinyin options
            mLeftPanel.removeAllViews();
            for (int i = 0; i < pinyinCount; i++) {
                // Options are fetched by index 0 to pinyinCount - 1, the same index reported back
                // on click.
                TextView option = createOptionView(PinyinEngine.getNthPinyinOption(i));
                option.setOnClickListener(optionClickListener);
                option.setTextColor(ResourceUtil.getColorStateList(ResourceConstant.COLOR_PINYIN_OPTION_TEXT));
                option.setBackground(ResourceUtil.getDrawable(ResourceConstant.BKG_PINYIN_OPTION));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(getContext().getResources().getDimensionPixelSize(R.dimen.pinyin_option_margin), 0,
                    getContext().getResources().getDimensionPixelSize(R.dimen.pinyin_option_margin), 0);
                mLeftPanel.addView(option, layoutParams);

                ImageView split = new ImageView(getContext());
                split.setBackgroundColor(ResourceUtil.getColor(ResourceConstant.COLOR_PINYIN_OPTION_SPLIT));
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParams.setMargins(getContext().getResources().getDimensionPixelSize(
                    R.dimen.pinyin_option_split_margin), 0, getContext().getResources().getDimensionPixelSize(
                    R.dimen.pinyin_option_split_margin), 0);
                mLeftPanel.addView(split, layoutParams);
            }

            // Remove the last split
            mLeftPanel.removeViewAt(mLeftPanel.getChildCount() - 1);
            mLeftPanel.requestLayout();
            SoundFeedback.disableFeedback(mLeftPanel);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    /**
     * Sends the mark's text itself, since punctuation has no engine index.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The sound plays even when no listener is set.
            SoundFeedback.playAsync();
            if (listener != null) {
                listener.onOptionTextSelected(((TextView) v).getText().toString());
            }
        }
    };

    private OnClickListener optionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundFeedback.playAsync();
            if (listener != null) {
                // Options and splits alternate in the panel
                int index = mLeftPanel.indexOfChild(v) / 2;
                listener.onOptionIndexSelected(index);
            }
        }
    };

    public void setOnLeftScrollViewActionListener(LeftScrollViewActionListener listener) {
        // Only one listener is kept. A new call replaces the old one, and null stops all
        // reporting.
        this.listener = listener;
    }

    public interface LeftScrollViewActionListener {

        void onOptionIndexSelected(int index);

        void onOptionTextSelected(String text);
    }
}
