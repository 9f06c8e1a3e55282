/*
 * Shows the available themes as a three-column grid and lets a tap install or select one.
 * onFinishInflate binds the views, loads the theme list on a new thread through RxJava, and sets
 * the adapter on the main thread. Both EventBus handlers and becoming visible refresh the grid.
 * The colour events and visibility first reapply the background and the text colour, which every
 * bound item reads from the shared textColor field.
 */
package com.nl.keyboard.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.nl.theme.constant.ResourceConstant;
import com.nl.theme.event.ThemeColorChangedEvent;
import com.nl.theme.event.ThemeListChangedEvent;
import com.nl.theme.model.Theme;
import com.nl.theme.util.BackgroundHelper;
import com.nl.theme.util.ResourceUtil;
import com.nl.theme.util.SoundFeedback;
import com.nl.theme.util.ThemeUtil;
import com.nl.theme.util.TypefaceUtil;

import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The panel inflates view_theme into itself, so the recycler_view child it binds comes from that
 * layout.
 */
public class ThemeView extends LinearLayout {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Label colour for every theme item, written only by applyTheme and read on each bind.
     */
    private int textColor;
    /**
     * Replaced on every bind; detaching calls unbind on it, which also clears mRecyclerView.
     */
    private Unbinder unbinder;

    /**
     * Item positions map straight to indexes of the loaded theme list, so the item count is the
     * list size.
     */
    private class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder> {
        private final List<Theme> themes;

        ThemeAdapter(List<Theme> themes) {
            this.themes = themes;
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

        @Override
        public void onBindViewHolder(final ThemeViewHolder holder, int position) {
            bindThemeHolder(holder, position);
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createThemeHolder(parent, viewType);
        }

        public void bindThemeHolder(final ThemeViewHolder holder, int position) {
            final Theme theme = themes.get(position);
            holder.previewImage.setImageDrawable(theme.getPreview());
            // The label is the setting_theme text, a dash and a 1-based index, so position 0 reads
            // as that text followed by "-1".
            holder.name.setText(
                    getContext().getText(R.string.setting_theme) + "-"
                            + Integer.toString(position + 1));
            holder.name.setTextColor(textColor);
            holder.name.setTypeface(TypefaceUtil.getTypeface());
            // The check mark shows only on the theme whose package name equals the one
            // ResourceUtil reports as current.
            holder.checkBox.setVisibility(theme.getPackageName().equals(
                    ResourceUtil.getThemePackageName()) ? VISIBLE : GONE);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a theme that is not installed starts its install rather than
                    // selecting it. The sound plays in both cases.
                    if (!theme.isInstalled()) {
                        ResourceUtil.installTheme(theme);
                    } else {
                        ResourceUtil.setTheme(getContext(), theme.getPackageName());
                    }
                    SoundFeedback.playAsync();
                }
            });
        }

        public ThemeViewHolder createThemeHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_theme_view_theme, parent, false);
            return new ThemeViewHolder(view);
        }
    }

    /**
     * Looks up the item's three views once, so binding only sets their contents.
     */
    private class ThemeViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView previewImage;
        ImageView checkBox;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            previewImage = itemView.findViewById(R.id.preview);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    public ThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_theme, this, true);
    }

    /**
     * Sets the keyboard background image and the item text colour from the current theme
     * resources. It redraws the items so the new colour reaches labels already on screen.
     */
    private void applyTheme() {
        BackgroundHelper.setBackgroundKeepPadding(mRecyclerView,
                ResourceUtil.getDrawable(ResourceConstant.BKG_KEYBOARD));
        textColor = ResourceUtil.getColor(ResourceConstant.COLOR_THEME_VIEW_TEXT);
        // The adapter is only set once the themes have been loaded
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A panel attached again after a detach is bound and registered again.
        if (!EventBus.getDefault().isRegistered(this)) {
            unbinder = ButterKnife.bind(this);
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each detach needs a binding made since the last unbind. onFinishInflate or the reattach
        // branch provides it, otherwise the generated unbinder throws IllegalStateException.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        unbinder = ButterKnife.bind(this);
        // Three themes per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        final RecyclerView recyclerView = mRecyclerView;
        // Load the themes off the main thread, then show them
        Observable.fromCallable(new Callable<List<Theme>>() {
            @Override
            public List<Theme> call() {
                return ThemeUtil.listThemes(getContext());
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Theme>>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<Theme> ts) {
                        // This runs on the main thread because of observeOn, also after a detach
                        // has cleared mRecyclerView. The adapter keeps this list and does not copy
                        // it.
                        recyclerView.setAdapter(new ThemeAdapter(ts));
                    }
                });
        // Registering here means the first attach finds the view already registered and does not
        // bind a second time.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread, reapplies the typeface to this panel and redraws the items when an
     * adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeListChangedEvent event) {
        TypefaceUtil.applyTypeface(this);
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeColorChangedEvent event) {
        applyTheme();
    }

    /**
     * Applying the theme before the view becomes visible means it is never shown with colours
     * older than the current theme.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            applyTheme();
        }
        super.setVisibility(visibility);
    }
}
