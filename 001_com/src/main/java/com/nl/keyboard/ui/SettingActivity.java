/*
 * Runs the settings screen. It shows a two-page ViewPager, with the theme grid on page 0 and other
 * settings on page 1. Two tab views switch pages on click and use their selected state to show
 * which page is visible. A floating button opens InputTestActivity, and fragments reach it through
 * triggerFabClick. That call works only while the activity is resumed, because onPause hides the
 * button and onResume shows it again. The activity stays registered with the default EventBus from
 * onCreate to onDestroy and reapplies the typeface to its whole view tree on each
 * ThemeListChangedEvent.
 */
package com.nl.keyboard.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nl.keyboard.R;
import com.nl.keyboard.ui.fragment.OtherSettingFragment;
import com.nl.keyboard.ui.fragment.ThemeFragment;
import com.nl.theme.event.ThemeListChangedEvent;
import com.nl.theme.util.TypefaceUtil;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingActivity extends AppCompatActivity {

    @BindView(R.id.fab)
    ImageView mFab;

    @BindView(R.id.setting)
    LinearLayout mSetting;

    @BindView(R.id.theme)
    LinearLayout mTheme;

    @BindView(R.id.logo)
    ViewPager mViewPager;

    @BindView(R.id.activity_setting)
    View mRoot;

    /**
     * Builds an explicit intent for this screen; the caller is responsible for starting it.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must come after setContentView, because binding finds views by id in the content just
        // set; setUpViews and applyTypeface both use the bound fields.
        ButterKnife.bind(this);

        setUpViews();

        EventBus.getDefault().register(this);

        // Styles the initial views once; onMessageEvent repeats this whenever the theme list
        // changes.
        TypefaceUtil.applyTypeface(mRoot);
    }

    /**
     * Performs the FAB's click, which opens InputTestActivity. It does nothing while the FAB is
     * hidden, which is between onPause and onResume.
     */
    public void triggerFabClick() {
        if (mFab.getVisibility() == View.VISIBLE) {
            mFab.callOnClick();
        }
    }

    private void setUpViews() {
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(InputTestActivity.newIntent(SettingActivity.this));
            }
        });

        // Both fragments are created once with the adapter and reused for its whole life. getCount
        // limits positions to 0 and 1, and any position other than 0 gets the other-settings page.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            private ThemeFragment themeFragment = ThemeFragment.newInstance();

            private OtherSettingFragment otherSettingFragment = OtherSettingFragment.newInstance();

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? themeFragment : otherSettingFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        // Keep the tab indicators in sync with the visible page
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Example: swiping to page 1 selects mSetting and clears mTheme; going back to
                // page 0 reverses both.
                if (i == 0) {
                    mTheme.setSelected(true);
                    mSetting.setSelected(false);
                } else {
                    mTheme.setSelected(false);
                    mSetting.setSelected(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });
        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });
        // Starts on page 0. The setSelected calls below set the tab state directly, so the initial
        // indicators do not depend on onPageSelected firing for the starting page.
        mTheme.callOnClick();
        mTheme.setSelected(true);
        mSetting.setSelected(false);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // While hidden, triggerFabClick does nothing until onResume shows the FAB again.
        mFab.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFab.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so the bus drops its reference to this activity.
        EventBus.getDefault().unregister(this);
    }


    /**
     * ThreadMode.MAIN delivers the event on the main thread, where changing views is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeListChangedEvent event) {
        TypefaceUtil.applyTypeface(mRoot);
    }

}
