/*
 * Guides the user through enabling this keyboard and then making it the default input method. Each
 * time window focus changes, both states are checked: when the keyboard is enabled and default the
 * settings screen opens and this one finishes, otherwise only the step still needed is enabled.
 * Tapping the enable step opens system input method settings and polls every 200 ms on a
 * background thread, restarting this activity as soon as the keyboard shows as enabled. Tapping
 * the select step shows the system input method picker.
 */
package com.nl.keyboard.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nl.keyboard.R;
import com.nl.keyboard.SoftKeyboard;
import com.nl.theme.event.ThemeListChangedEvent;
import com.nl.theme.util.TypefaceUtil;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuideActivity extends AppCompatActivity {

    @BindView(R.id.layout_enable_keyboard)
    ViewGroup mEnableView;
    @BindView(R.id.layout_select_keyboard)
    ViewGroup mSelectView;
    @BindView(R.id.activity_guide)
    View mRoot;
    /**
     * Poller started by the enable step; replaced if the step is tapped again and shut down and
     * cleared on relaunch or destroy.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Children are disabled along with the group so the whole row acts inactive.
     */
    private void setGroupEnabled(ViewGroup group, boolean enabled) {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setEnabled(enabled);
        }
        group.setEnabled(enabled);
    }

    /**
     * Opens a fresh GuideActivity in a new task and finishes this one; shutting the poller down
     * stops it from launching again on a later tick.
     */
    private void relaunch() {
        Intent intent = new Intent(this, GuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        scheduler.shutdown();
        scheduler = null;
        finish();
    }

    private boolean isKeyboardDefault() {
        // Compares with the package/class id form held in DEFAULT_INPUT_METHOD, ignoring case; a
        // null setting gives false.
        String keyboard = this.getPackageName() + "/" + SoftKeyboard.class.getName();
        String currentInputMethod = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

        return keyboard.equalsIgnoreCase(currentInputMethod);
    }

    private boolean isKeyboardEnabled() {
        InputMethodManager imeManager = (InputMethodManager) this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> imeList = imeManager.getEnabledInputMethodList();
        String pkgName = this.getPackageName();
        // Any enabled input method from this package counts, not only SoftKeyboard.
        for (InputMethodInfo imi : imeList) {
            if (imi.getPackageName().equalsIgnoreCase(pkgName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        mEnableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
                // The earlier poller is shut down first so repeated taps leave only one running.
                if (scheduler != null) {
                    scheduler.shutdown();
                }
                scheduler = Executors.newSingleThreadScheduledExecutor();
                // With a zero initial delay the first check runs at once, then every 200 ms.
                scheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        if (isKeyboardEnabled()) {
                            relaunch();
                        }
                    }
                }, 0, 200, TimeUnit.MILLISECONDS);
            }
        });
        mSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imeManager.showInputMethodPicker();
            }
        });
        TypefaceUtil.applyTypeface(mRoot);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeListChangedEvent event) {
        TypefaceUtil.applyTypeface(mRoot);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        boolean enabled = isKeyboardEnabled();
        boolean isDefault = isKeyboardDefault();
        // isFinishing keeps a later focus change during finishing from opening SettingActivity a
        // second time.
        if (enabled && isDefault && !isFinishing()) {
            startActivity(SettingActivity.newIntent(this));
            finish();
        }
        // The enable step stays active only until the keyboard is enabled; after that only the
        // select step is active.
        if (enabled) {
            setGroupEnabled(mEnableView, false);
            setGroupEnabled(mSelectView, true);
        } else {
            setGroupEnabled(mEnableView, true);
            setGroupEnabled(mSelectView, false);
        }
    }
}
