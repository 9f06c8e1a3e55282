package com.nl.keyboard.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nl.keyboard.R;
import com.nl.keyboard.util.ShareHelper;
import com.nl.keyboard.ui.FontActivity;
import com.nl.keyboard.ui.HelpActivity;
import com.nl.keyboard.ui.SoundActivity;
import com.nl.theme.event.ThemeListChangedEvent;
import com.nl.theme.util.TypefaceUtil;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.j;

/**
 * Second settings page: rows that open the help, sound and font screens, and one that shares
 * through ShareHelper.
 */
public class OtherSettingFragment extends Fragment {

    @BindView
    View mRoot;

    @BindView
    public View mHelp;

    @BindView
    public View mSound;

    @BindView
    public View mFont;

    @BindView
    public View mShare;

    public static OtherSettingFragment newInstance() {
        return new OtherSettingFragment();
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        // Paired with the call on the same object in p(); onMessageEvent depends on it.
        org.greenrobot.eventbus.c.a().a(this);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_setting, container, false);
        // The listeners and applyTypeface below use the @BindView fields, so those must be
        // assigned from this view first.
        ButterKnife.a(this, view);

        mHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a(HelpActivity.newIntent(b()));
            }
        });

        mSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a(SoundActivity.newIntent(b()));
            }
        });

        mFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a(FontActivity.newIntent(b()));
            }
        });

        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.share(b());
            }
        });

        // Applied to each newly inflated view. onMessageEvent repeats this when the theme list
        // changes.
        TypefaceUtil.applyTypeface(mRoot);

        return view;
    }


    @Override
    public void p() {
        super.p();
        org.greenrobot.eventbus.c.a().b(this);
    }

    /**
     * Runs on ThreadMode.MAIN because it updates views.
     */
    @j(a = ThreadMode.MAIN)
    public void onMessageEvent(ThemeListChangedEvent event) {
        TypefaceUtil.applyTypeface(mRoot);
    }
}
