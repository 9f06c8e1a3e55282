/*
 * Shows a help screen whose back control acts like the system back button. The root view gets the
 * current typeface on creation and again on each ThemeListChangedEvent.
 */
package com.nl.keyboard.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nl.keyboard.R;
import com.nl.theme.event.ThemeListChangedEvent;
import com.nl.theme.util.TypefaceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HelpActivity extends AppCompatActivity {

    @BindView(R.id.back)
    View mBack;
    @BindView(R.id.activity_help)
    View mRoot;

    public static Intent newIntent(Context context) {
        return new Intent(context, HelpActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ButterKnife.bind(this);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Registration lasts until onDestroy, so a theme event can restyle the view even while the
        // screen is in the background.
        EventBus.getDefault().register(this);
        TypefaceUtil.applyTypeface(mRoot);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeListChangedEvent event) {
        TypefaceUtil.applyTypeface(mRoot);
    }

}
