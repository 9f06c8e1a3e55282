/*
 * Second settings page. It has four entries: three start the help, sound and font screens, and the
 * fourth calls ShareHelper.share, each using the fragment's context. Views are bound and listeners
 * attached each time onCreateView runs. The EventBus registration lasts from onCreate to
 * onDestroy, so a ThemeListChangedEvent reapplies the typeface to the most recently bound root.
 */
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
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OtherSettingFragment extends Fragment {

    @BindView(R.id.fragment_other_setting)
    View mRoot;

    @BindView(R.id.help)
    public View mHelp;

    @BindView(R.id.sound)
    public View mSound;

    @BindView(R.id.font)
    public View mFont;

    @BindView(R.id.share)
    public View mShare;

    /**
     * No-argument factory; SettingActivity's pager adapter creates one instance up front and keeps
     * it.
     */
    public static OtherSettingFragment newInstance() {
        return new OtherSettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the call on the same object in onDestroy(); onMessageEvent depends on it.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_setting, container, false);
        // Binds against the inflated view rather than the activity, because the fields live in
        // this fragment's own layout.
        ButterKnife.bind(this, view);

        mHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(HelpActivity.newIntent(getContext()));
            }
        });

        mSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SoundActivity.newIntent(getContext()));
            }
        });

        mFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FontActivity.newIntent(getContext()));
            }
        });

        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.share(getContext());
            }
        });

        // Styles the page on each view creation; onMessageEvent repeats this when the theme list
        // changes.
        TypefaceUtil.applyTypeface(mRoot);

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy, not in onDestroyView, so events can still arrive after the
        // view has been torn down.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeListChangedEvent event) {
        TypefaceUtil.applyTypeface(mRoot);
    }
}
