/*
 * Gives a single text field for trying the keyboard and closes once the user finishes typing or
 * taps the background. It receives CloseInputTestEvent only between onStart and onStop, so the
 * event can close it only while it is started.
 */
package com.nl.keyboard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nl.keyboard.R;
import com.nl.keyboard.event.CloseInputTestEvent;
import com.nl.theme.util.TypefaceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InputTestActivity extends Activity {

    @BindView(R.id.edit_text)
    EditText mEditText;
    @BindView(R.id.activity_input_test)
    View mRoot;

    public static Intent newIntent(Context context) {
        return new Intent(context, InputTestActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_test);
        ButterKnife.bind(this);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action closes the screen, whatever its actionId; returning true marks
                // it handled.
                finish();
                return true;
            }
        });
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background around the field closes the screen.
                if (v.getId() != R.id.edit_text) {
                    finish();
                }
            }
        });
        TypefaceUtil.applyTypeface(mRoot);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseInputTestEvent event) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing and then requesting focus gives the field a fresh focus change on every resume.
        mEditText.clearFocus();
        mEditText.requestFocus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
