/*
 * Lists the available fonts, each row showing a greeting drawn in that font, and lets the user
 * pick one. Font names load on a new thread and the adapter is attached on the main thread once
 * they arrive. Tapping a row saves the font in AppSettings, updates TypefaceUtil, posts
 * FontChangedEvent and marks that row, then opens InputTestActivity through the fab so the font
 * can be tried. The activity also receives FontChangedEvent itself to restyle the back view.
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
import com.nl.keyboard.event.FontChangedEvent;
import com.nl.keyboard.settings.AppSettings;
import com.nl.keyboard.view.DividerDecoration;
import com.nl.theme.util.TypefaceUtil;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FontActivity extends AppCompatActivity {

    @BindView(R.id.back)
    View mBack;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.fab)
    ImageView mFab;

    public static Intent newIntent(Context context) {
        return new Intent(context, FontActivity.class);
    }

    /**
     * The fab is visible only between onResume and onPause, so a tap while paused does not open
     * the test screen.
     */
    private void triggerFabClick() {
        if (mFab.getVisibility() == View.VISIBLE) {
            mFab.callOnClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font);
        ButterKnife.bind(this);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(InputTestActivity.newIntent(FontActivity.this));
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerDecoration(this));
        // getFontNames runs off the main thread; onError does nothing, so a failure leaves the
        // list without an adapter.
        Observable.fromCallable(new Callable<String[]>() {
            @Override
            public String[] call() {
                return TypefaceUtil.getFontNames();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String[]>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String[] list) {
                        mRecyclerView.setAdapter(new FontAdapter(list));
                    }
                });
        // Receives FontChangedEvent, including the one this screen posts on a tap, until onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        TypefaceUtil.applyTypeface(mBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FontChangedEvent event) {
        TypefaceUtil.applyTypeface(mBack);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFab.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFab.setVisibility(View.VISIBLE);
    }

    /**
     * The item layout's root view must be a TextView, because the whole item view is cast to one
     * here.
     */
    private class FontViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public FontViewHolder(View view) {
            super(view);
            this.label = (TextView) view;
        }
    }

    /**
     * Raw adapter type, so onCreateViewHolder and onBindViewHolder delegate to typed helpers
     * through a cast.
     */
    private class FontAdapter extends RecyclerView.Adapter {

        private final String[] fontNames;
        /**
         * Name of the highlighted font, read from settings once and then updated locally on each
         * tap.
         */
        private String selectedFont;

        FontAdapter(String[] fontNames) {
            this.fontNames = fontNames;
            this.selectedFont = AppSettings.getFontName(FontActivity.this);
        }

        public FontViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FontActivity.this).inflate(R.layout.item_font, parent, false);
            return new FontViewHolder(view);
        }

        public void bindHolder(FontViewHolder holder, final int position) {
            final String fontName = fontNames[position];
            holder.label.setText(getString(R.string.font_greeting));
            // Only a row whose name equals selectedFont exactly is shown as selected.
            holder.label.setSelected(fontName.equals(selectedFont));
            holder.label.setTypeface(TypefaceUtil.resolveTypeface(fontName));
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves first, then hands TypefaceUtil the value read back from AppSettings,
                    // and only then notifies listeners so they restyle with the new font.
                    AppSettings.setFontName(FontActivity.this, fontNames[position]);
                    TypefaceUtil.setFontName(AppSettings.getFontName(FontActivity.this));
                    EventBus.getDefault().post(new FontChangedEvent());
                    selectedFont = fontName;
                    // The whole list rebinds because both the previously selected row and the new
                    // one change state.
                    notifyDataSetChanged();
                    triggerFabClick();
                }
            });
        }

        @Override
        public int getItemCount() {
            return fontNames.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindHolder((FontViewHolder) viewHolder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }
    }
}
