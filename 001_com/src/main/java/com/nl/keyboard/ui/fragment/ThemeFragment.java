/*
 * First settings page: a two-column grid of themes from ThemeUtil.listThemes, loaded on a new
 * thread and shown once delivered to the main thread. Tapping a card installs a theme that is not
 * yet installed. If it is installed, the tap applies it by package name and asks the host
 * SettingActivity to open the input test screen. Each card's check mark compares the theme's
 * package name with ResourceUtil's current one, so the grid stays correct only by rebinding. Both
 * ThemeListChangedEvent and ThemeColorChangedEvent rebind it through the EventBus registration
 * held from onCreate to onDestroy.
 */
package com.nl.keyboard.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nl.keyboard.R;
import com.nl.keyboard.ui.SettingActivity;
import com.nl.theme.event.ThemeColorChangedEvent;
import com.nl.theme.event.ThemeListChangedEvent;
import com.nl.theme.model.Theme;
import com.nl.theme.util.ResourceUtil;
import com.nl.theme.util.ThemeUtil;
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

public class ThemeFragment extends Fragment {


    public static ThemeFragment newInstance() {
        return new ThemeFragment();
    }

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.fragment_theme)
    View mRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the call on the same object in onDestroy().
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme, container, false);
        ButterKnife.bind(this, view);

        // Lays out two cards per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // The adapter is set in onNext on the main thread, so getAdapter() returns null until
        // loading finishes; the event handlers below check for that.
        Observable.fromCallable(new Callable<List<Theme>>() {
            @Override
            public List<Theme> call() {
                return listThemes();
            }

            private List<Theme> listThemes() {
                // Runs on the background thread and calls getContext() at load time.
                return ThemeUtil.listThemes(getContext());
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Theme>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<Theme> themes) {
                        showThemes(themes);
                    }

                    private void showThemes(List<Theme> themes) {
                        mRecyclerView.setAdapter(new ThemeAdapter(themes));
                    }
                });


        TypefaceUtil.applyTypeface(mRoot);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeListChangedEvent event) {
        TypefaceUtil.applyTypeface(mRoot);

        // Skipped while mRecyclerView is unassigned or the list has not loaded. Otherwise every card
        // rebinds, so previews and the check mark follow the new list.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * A colour change leaves the typeface alone; it only rebinds the cards, so each one redraws
     * from its Theme.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeColorChangedEvent event) {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Keeps the list delivered by the load without changing it; the display updates only through
     * rebinding.
     */
    private class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

        private final List<Theme> items;

        ThemeAdapter(List<Theme> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, final int position) {

            final Theme theme = items.get(position);
            holder.preview.setImageDrawable(theme.getPreview());

            // Example: position 2 shows the setting_theme string followed by "-3".
            holder.title.setText(ThemeFragment.this.getString(R.string.setting_theme) + "-" + Integer.toString(position + 1));
            holder.title.setTypeface(TypefaceUtil.getTypeface());


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Installing does not apply the theme. Applying sets the theme by package name
                    // and then opens the input test screen through
                    // SettingActivity.triggerFabClick, so the host must be a SettingActivity.
                    if (!theme.isInstalled()) {
                        ResourceUtil.installTheme(theme);
                    } else {
                        ResourceUtil.setTheme(ThemeFragment.this.getContext(), theme.getPackageName());

                        ((SettingActivity) ThemeFragment.this.getActivity()).triggerFabClick();
                    }
                }
            });

            // A card is checked when its package name equals ResourceUtil's current one. After
            // setTheme, the check mark moves only when the grid is rebound, for example by one of
            // the events above.
            holder.checkbox.setSelected(theme.getPackageName().equals(ResourceUtil.getThemePackageName()));

        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ThemeFragment.this.getContext()).inflate(R.layout.item_theme, parent, false);
            return new ThemeViewHolder(view);
        }

        /**
         * Looks up the row views by id in item_theme; findViewById returns null for any id that
         * layout lacks.
         */
        private class ThemeViewHolder extends RecyclerView.ViewHolder {

            ImageView preview;

            TextView title;

            ImageView checkbox;

            public ThemeViewHolder(View itemView) {
                super(itemView);
                this.preview = itemView.findViewById(R.id.preview);
                this.title = itemView.findViewById(R.id.name);
                this.checkbox = itemView.findViewById(R.id.checkbox);
            }
        }
    }
}
