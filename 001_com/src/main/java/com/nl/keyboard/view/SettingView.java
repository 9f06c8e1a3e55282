/*
 * Settings panel with four tiles: help, sound and font each start their activity, and share hands
 * off to ShareHelper. Every tap first plays the click sound. Styling comes from ResourceUtil and
 * is applied on ThemeColorChangedEvent and each time the panel is made visible. The typeface of
 * the whole panel follows ThemeListChangedEvent. Views are bound by ButterKnife through
 * SettingView_ViewBinding, released on detach and bound again on the next attach.
 */
package com.nl.keyboard.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.nl.keyboard.R;
import com.nl.keyboard.ui.FontActivity;
import com.nl.keyboard.ui.HelpActivity;
import com.nl.keyboard.ui.SoundActivity;
import com.nl.keyboard.util.ShareHelper;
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

public class SettingView extends LinearLayout {

    @BindView(R.id.root) ViewGroup mRoot;
    @BindView(R.id.help) ViewGroup mHelp;
    @BindView(R.id.sound) ViewGroup mSound;
    @BindView(R.id.font) ViewGroup mFont;
    @BindView(R.id.share) ViewGroup mShare;

    private Unbinder unbinder;

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The children exist after this, so onFinishInflate can bind them.
        inflater.inflate(R.layout.view_setting, this, true);
    }

    private void applyTheme() {
        BackgroundHelper.setBackgroundKeepPadding(mRoot, ResourceUtil.getDrawable(ResourceConstant.BKG_KEYBOARD));

        ViewGroup[] array = { mHelp, mSound, mFont, mShare };
        // Each tile must hold an ImageView at child 0 and a TextView at child 1, or the casts here
        // fail.
        for (ViewGroup item : array) {
            // Swaps the icon's background while keeping its padding.
            BackgroundHelper.setBackgroundKeepPadding(item.getChildAt(0),
                ResourceUtil.getDrawable(ResourceConstant.BKG_SETTING_VIEW_BUTTON));
            TextView textView = ((TextView)item.getChildAt(1));
            textView.setTextColor(ResourceUtil.getColor(ResourceConstant.COLOR_SETTING_VIEW_TEXT));
        }

        ((ImageView)mHelp.getChildAt(0)).setImageDrawable(
            ResourceUtil.getDrawable(ResourceConstant.IC_SETTING_VIEW_HELP));
        ((ImageView)mSound.getChildAt(0)).setImageDrawable(
            ResourceUtil.getDrawable(ResourceConstant.IC_SETTING_VIEW_SOUND));
        ((ImageView)mFont.getChildAt(0)).setImageDrawable(
            ResourceUtil.getDrawable(ResourceConstant.IC_SETTING_VIEW_FONT));
        ((ImageView)mShare.getChildAt(0)).setImageDrawable(
            ResourceUtil.getDrawable(ResourceConstant.IC_SETTING_VIEW_SHARE));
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
        // Clears the bound fields as well as stopping events.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        unbinder = ButterKnife.bind(this);

        mHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundFeedback.playAsync();
                Intent intent = HelpActivity.newIntent(getContext());
                // The flag lets the activity start from a Context that is not an Activity, which
                // Android otherwise rejects.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });

        mSound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundFeedback.playAsync();
                Intent intent = SoundActivity.newIntent(getContext());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });

        mFont.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundFeedback.playAsync();
                Intent intent = FontActivity.newIntent(getContext());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });

        mShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundFeedback.playAsync();
                ShareHelper.share(getContext());
            }
        });
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeListChangedEvent event) {
        // Applies the typeface to the whole panel, while KeyboardView updates only its Tibetan
        // button.
        TypefaceUtil.applyTypeface(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeColorChangedEvent event) {
        applyTheme();
    }

    @Override
    public void setVisibility(int visibility) {
        // Styling runs before the panel shows; hiding skips it.
        if (visibility == VISIBLE) {
            applyTheme();
            TypefaceUtil.applyTypeface(this);
        }
        super.setVisibility(visibility);
    }
}
