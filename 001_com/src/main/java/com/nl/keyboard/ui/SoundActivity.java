/*
 * Shows and edits keyboard feedback settings: vibration and sound toggles plus a list of
 * selectable sound files. Each toggle keeps its on/off state in the view's selected flag, stores
 * it through AppSettings and passes it to SoundFeedback so it takes effect at once. The sound list
 * comes from SoundFeedback on a new background thread and is handed to the main thread, where it
 * becomes the adapter. Picking an entry stores and loads that sound, then opens the input test
 * screen. As in SettingActivity, the floating button works only while the activity is resumed, and
 * ThemeListChangedEvent reapplies the typeface.
 */
package com.nl.keyboard.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nl.keyboard.R;
import com.nl.keyboard.settings.AppSettings;
import com.nl.keyboard.view.DividerDecoration;
import com.nl.theme.event.ThemeListChangedEvent;
import com.nl.theme.util.SoundFeedback;
import com.nl.theme.util.TypefaceUtil;

import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SoundActivity extends AppCompatActivity {

    @BindView(R.id.fab)
    ImageView mFab;

    @BindView(R.id.activity_sound)
    View mRoot;

    @BindView(R.id.back)
    View mBack;

    @BindView(R.id.vibration)
    View mVibration;

    @BindView(R.id.sound)
    View mSound;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Explicit intent for this screen; the sound entry in OtherSettingFragment starts it.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, SoundActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);
        ButterKnife.bind(this);


        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Treats the on-screen back button like the system back key.
                onBackPressed();
            }
        });


        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(InputTestActivity.newIntent(SoundActivity.this));
            }
        });

        // Seeds the toggle from the stored setting, so the view matches it before any click.
        mVibration.setSelected(AppSettings.isVibrationEnabled(this));
        mVibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the view's current state rather than reading AppSettings again. Example:
                // selected true gives enable false, which is stored, sent to SoundFeedback and
                // shown as deselected.
                boolean enable = !mVibration.isSelected();
                mVibration.setSelected(enable);
                AppSettings.setVibrationEnabled(SoundActivity.this, enable);
                SoundFeedback.setVibrateEnabled(enable);
            }
        });

        // Works like the vibration toggle, but stores through the sound setting and
        // SoundFeedback.setSoundEnabled.
        mSound.setSelected(AppSettings.isSoundEnabled(this));
        mSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enable = !mSound.isSelected();
                mSound.setSelected(enable);
                AppSettings.setSoundEnabled(SoundActivity.this, enable);
                SoundFeedback.setSoundEnabled(enable);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerDecoration(this));

        // Reads the list off the main thread, and observeOn hands the result back to the main
        // thread, where setting the adapter is allowed. The RecyclerView has no adapter and shows
        // no rows until onNext runs.
        Observable.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                return listSounds();
            }

            private List<String> listSounds() {
                return SoundFeedback.listSoundFiles();
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<String> sounds) {
                        showSounds(sounds);
                    }

                    private void showSounds(List<String> sounds) {
                        mRecyclerView.setAdapter(new SoundAdapter(sounds));
                    }
                });

        EventBus.getDefault().register(this);

        TypefaceUtil.applyTypeface(mRoot);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hiding the button makes triggerFabClick do nothing until onResume shows it again.
        mFab.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFab.setVisibility(View.VISIBLE);
    }


    /**
     * Fires the floating button's listener only while the button is visible, which is between
     * onResume and onPause; the sound adapter calls this after a choice.
     */
    private void triggerFabClick() {
        if (mFab.getVisibility() == View.VISIBLE) {
            mFab.callOnClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeListChangedEvent event) {
        TypefaceUtil.applyTypeface(mRoot);
    }

    /**
     * Adapter over the sound names. selectedSound holds the current choice and decides which row
     * is drawn as selected.
     */
    private class SoundAdapter extends RecyclerView.Adapter<SoundAdapter.SoundViewHolder> {

        private final List<String> items;

        private String selectedSound;

        SoundAdapter(List<String> items) {
            this.items = items;
            // Read once when the adapter is built; after that only row clicks change it.
            this.selectedSound = AppSettings.getSound(SoundActivity.this);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(SoundViewHolder holder, final int position) {
            final String sound = items.get(position);
            // Rows are numbered rather than named. Example: position 0 shows the setting_sound
            // string followed by "-1", and position 4 shows it followed by "-5".
            holder.label.setText(getString(R.string.setting_sound) + "-" + Integer.toString(position + 1));
            // Compares by string equality, so a null selectedSound marks no row.
            holder.label.setSelected(sound.equals(selectedSound));
            holder.label.setTypeface(TypefaceUtil.getTypeface());
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores and loads the chosen sound, then rebinds every row so that only the
                    // new choice stays selected, then opens the input test screen through
                    // triggerFabClick.
                    AppSettings.setSound(SoundActivity.this, items.get(position));
                    SoundFeedback.loadSound(sound, false);

                    selectedSound = sound;
                    // Rebinding every row re-runs the comparison above against the new
                    // selectedSound.
                    notifyDataSetChanged();

                    triggerFabClick();
                }
            });
        }

        @Override
        public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SoundActivity.this).inflate(R.layout.item_sound, parent, false);
            return new SoundViewHolder(view);
        }

        /**
         * Holds the row's only view; the constructor casts the inflated root, so item_sound's root
         * must be a TextView.
         */
        private class SoundViewHolder extends RecyclerView.ViewHolder {

            TextView label;

            public SoundViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView;
            }
        }
    }
}
