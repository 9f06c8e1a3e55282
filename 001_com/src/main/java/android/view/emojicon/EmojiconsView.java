/*
 * Builds the emoji keyboard panel: a ViewPager of four emoji grid pages, one tab button per page,
 * a backspace key that repeats while held, and two back buttons, of which setLocale shows one. A
 * tab click moves the pager, and the pager's page-change callback, onPageSelected, highlights the
 * matching tab. It also stores the page in EmojiconRecentsManager, so the next panel built opens
 * on that page. Backspace and back presses go to listeners that the host sets. While the view is
 * registered on the default EventBus, theme events reapply backgrounds, tab icons and the Tibetan
 * button's typeface.
 */
package android.view.emojicon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.emojicon.emoji.Emojicon;
import android.view.emojicon.emoji.Nature;
import android.view.emojicon.emoji.Objects;
import android.view.emojicon.emoji.People;
import android.view.emojicon.emoji.Places;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nl.theme.constant.ResourceConstant;
import com.nl.theme.event.ThemeColorChangedEvent;
import com.nl.theme.event.ThemeListChangedEvent;
import com.nl.theme.util.BackgroundHelper;
import com.nl.theme.util.ResourceUtil;
import com.nl.theme.util.SoundFeedback;
import com.nl.theme.util.TypefaceUtil;
import me.grantland.widget.AutofitHelper;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EmojiconsView extends LinearLayout
        implements ViewPager.OnPageChangeListener, EmojiconRecents {
    Context context;
    EmojiconGridView.OnEmojiconClickedListener onEmojiconClickedListener;
    EmojiconsView.OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;
    EmojiconsView.OnEmojiconCancelClickedListener onEmojiconCancelClickedListener;
    EmojiconsView.OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;
    private ImageButton[] tabButtons;
    private View tabBar;
    private PagerAdapter pagerAdapter;
    private EmojiconRecentsManager recentEmojicons;
    private View rootView;
    /**
     * -1 means no tab is highlighted yet, so the first onPageSelected call passes the change check
     * whatever its position.
     */
    private int selectedTab = -1;
    private Boolean softKeyboardVisible = false;
    private ViewPager viewPager;
    private TextView backTibetanButton;
    private TextView backChineseButton;

    public EmojiconsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        inflateView();
    }

    /**
     * The layout is attached to this view, so the returned view is this layout itself, and every
     * lookup below searches its inflated children.
     */
    private View inflateView() {
        View view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.emojicons, this, true);
        this.rootView = view.findViewById(R.id.root);
        this.viewPager = view.findViewById(R.id.emojis_pager);
        this.viewPager.setOnPageChangeListener(this);
        // The pages are in the same order as the tab buttons below, so tab i always shows page i.
        this.pagerAdapter = new EmojiconsView.EmojiconPagerAdapter(Arrays.asList(new EmojiconGridView[]{new EmojiconGridView(this.context, People.DATA, this, this), new EmojiconGridView(this.context, Nature.DATA, this, this), new EmojiconGridView(this.context, Objects.DATA, this, this), new EmojiconGridView(this.context, Places.DATA, this, this)}));// people, nature, objects, places
        this.viewPager.setAdapter(this.pagerAdapter);

        this.tabBar = view.findViewById(R.id.emojis_tab);
        this.tabButtons = new ImageButton[4];
        this.tabButtons[0] = view.findViewById(R.id.emojis_tab_1_people);
        this.tabButtons[1] = view.findViewById(R.id.emojis_tab_2_nature);
        this.tabButtons[2] = view.findViewById(R.id.emojis_tab_3_objects);
        this.tabButtons[3] = view.findViewById(R.id.emojis_tab_4_cars);
        // updateIcons uses rootView, tabBar and all four buttons, so it can run only after they
        // have been assigned above.
        updateIcons();
        for (int i = 0; i < this.tabButtons.length; i++) {
            // A final copy of the index is needed for the anonymous listener to capture it; the
            // tab is highlighted later, when the pager reports the page change.
            final int finalI = i;
            this.tabButtons[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    SoundFeedback.playAsync();
                    EmojiconsView.this.viewPager.setCurrentItem(finalI);
                }
            });
        }
        // Backspace fires once on press, then after 1000 ms, and every 50 ms while held; a hold of
        // about 1.2 s gives presses at 0, 1000, 1050, 1100, 1150 and 1200 ms. With no listener
        // set, the presses are ignored.
        view.findViewById(R.id.emojis_backspace).setOnTouchListener(new EmojiconsView.RepeatTouchListener(1000, 50, new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                if (EmojiconsView.this.onEmojiconBackspaceClickedListener != null)
                    EmojiconsView.this.onEmojiconBackspaceClickedListener.onBackspaceClicked(clickedView);
            }
        }));
        // Only this button gets the theme typeface, which the ThemeListChangedEvent handler
        // applies again; AutofitHelper shrinks its text to fit the button.
        this.backTibetanButton = view.findViewById(R.id.emojis_tab_back_tibetan);
        this.backTibetanButton.setTypeface(TypefaceUtil.getTypeface());
        AutofitHelper.create(this.backTibetanButton);
        this.backTibetanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                if (EmojiconsView.this.onEmojiconCancelClickedListener != null)
                    EmojiconsView.this.onEmojiconCancelClickedListener.onCancelClicked(clickedView);
            }
        });
        // Both back buttons report to the same cancel listener; only their visibility differs,
        // according to setLocale.
        this.backChineseButton = view.findViewById(R.id.emojis_tab_back_chinese);
        AutofitHelper.create(this.backChineseButton);
        this.backChineseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                if (EmojiconsView.this.onEmojiconCancelClickedListener != null)
                    EmojiconsView.this.onEmojiconCancelClickedListener.onCancelClicked(clickedView);
            }
        });
        // This must be assigned before any page is selected below, because onPageSelected writes
        // the page through it.
        this.recentEmojicons = EmojiconRecentsManager.getInstance(view.getContext());
        int recentPage = this.recentEmojicons.getRecentPage();
        // with an empty recents page, start on the second page
        if ((recentPage == 0) && (this.recentEmojicons.size() == 0) && (((EmojiconPagerAdapter) this.pagerAdapter).getRecentsPage() != null))
            recentPage = 1;
        // The pager already shows page 0, so setCurrentItem(0) would not report a change, and the
        // highlight is applied directly. Other pages go through setCurrentItem without animation,
        // which reaches onPageSelected through the listener set earlier.
        if (recentPage == 0)
            onPageSelected(recentPage);
        else
            this.viewPager.setCurrentItem(recentPage, false);
        return view;
    }

    /**
     * Backgrounds are replaced while keeping the views' padding; this runs at build time and again
     * on each ThemeColorChangedEvent.
     */
    private void updateIcons() {
        BackgroundHelper.setBackgroundKeepPadding(rootView, ResourceUtil.getDrawable(ResourceConstant.BKG_KEYBOARD));
        BackgroundHelper.setBackgroundKeepPadding(tabBar, ResourceUtil.getDrawable(ResourceConstant.BKG_PANEL));
        tabButtons[0].setImageDrawable(ResourceUtil.getDrawable(ResourceConstant.IC_EMOJI_PEOPLE_LIGHT));
        tabButtons[1].setImageDrawable(ResourceUtil.getDrawable(ResourceConstant.IC_EMOJI_NATURE_LIGHT));
        tabButtons[2].setImageDrawable(ResourceUtil.getDrawable(ResourceConstant.IC_EMOJI_OBJECTS_LIGHT));
        tabButtons[3].setImageDrawable(ResourceUtil.getDrawable(ResourceConstant.IC_EMOJI_PLACES_LIGHT));
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onPageSelected(int position) {
        // Selecting the page that is already current does nothing. Otherwise the old tab loses its
        // selected state and background, the new tab gets the pressed background, and the page is
        // saved. For example, moving from page 2 to page 0 clears tab 2, marks tab 0, and stores 0
        // as the page to reopen.
        if (this.selectedTab != position) {
            switch (position) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // The range check skips clearing when selectedTab is still -1, on the first
                    // selection.
                    if ((this.selectedTab >= 0) && (this.selectedTab < this.tabButtons.length)) {
                        this.tabButtons[this.selectedTab].setSelected(false);
                        this.tabButtons[this.selectedTab].setBackground(null);
                    }
                    this.tabButtons[position].setSelected(true);
                    this.tabButtons[position].setBackgroundResource(R.drawable.bkg_button_pressed);
                    this.selectedTab = position;
                    this.recentEmojicons.setRecentPage(position);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Required by ViewPager.OnPageChangeListener; scrolling needs no handling here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void addRecentEmoji(Context context, Emojicon emojicon) {
        // The emoji goes to the recents page only if the adapter has one; otherwise the call does
        // nothing.
        EmojiconRecentsGridView recentsGridView = ((EmojiconPagerAdapter) this.viewPager.getAdapter()).getRecentsPage();
        if (recentsGridView != null)
            recentsGridView.addRecentEmoji(context, emojicon);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again after a detach is registered again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paired with the call in onFinishInflate or onAttachedToWindow.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This registration happens before the view is attached, so the isRegistered check in
        // onAttachedToWindow avoids registering twice.
        EventBus.getDefault().register(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where changing views is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeListChangedEvent event) {
        backTibetanButton.setTypeface(TypefaceUtil.getTypeface());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeColorChangedEvent event) {
        updateIcons();
    }

    /**
     * Tibetan shows the Tibetan back button, and any other value, null included, shows the Chinese
     * one; exactly one of the two is visible afterwards.
     */
    public void setLocale(KeyboardLocale locale) {
        if (locale == KeyboardLocale.LOCALE_TIBETAN) {
            backChineseButton.setVisibility(GONE);
            backTibetanButton.setVisibility(VISIBLE);
        } else {
            backChineseButton.setVisibility(VISIBLE);
            backTibetanButton.setVisibility(GONE);
        }
    }

    public void setOnEmojiconBackspaceClickedListener(EmojiconsView.OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener) {
        this.onEmojiconBackspaceClickedListener = onEmojiconBackspaceClickedListener;
    }

    public void setOnEmojiconCancelClickedListener(EmojiconsView.OnEmojiconCancelClickedListener onEmojiconCancelClickedListener) {
        this.onEmojiconCancelClickedListener = onEmojiconCancelClickedListener;
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener onEmojiconClickedListener) {
        this.onEmojiconClickedListener = onEmojiconClickedListener;
    }

    public void setOnSoftKeyboardOpenCloseListener(EmojiconsView.OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener) {
        this.onSoftKeyboardOpenCloseListener = onSoftKeyboardOpenCloseListener;
    }

    /**
     * Each page's view is built once by its EmojiconGridView; instantiateItem adds that existing
     * view, and destroyItem removes it, so scrolling reuses views rather than building them again.
     */
    private static class EmojiconPagerAdapter extends PagerAdapter {
        private List<EmojiconGridView> emojiconPages;

        public EmojiconPagerAdapter(List<EmojiconGridView> emojiconPages) {
            this.emojiconPages = emojiconPages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.emojiconPages.size();
        }

        /**
         * Returns the first page that is an EmojiconRecentsGridView, or null when no page is one;
         * callers check for null.
         */
        public EmojiconRecentsGridView getRecentsPage() {
            for (EmojiconGridView page : this.emojiconPages) {
                if (page instanceof EmojiconRecentsGridView)
                    return (EmojiconRecentsGridView) page;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is returned as the key object, which is why isViewFromObject
            // compares by identity.
            View view = this.emojiconPages.get(position).rootView;
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }
    }

    /**
     * Fires the click at once on press, then repeatedly while the press lasts. Every post uses the
     * touched view as its token, so a release can drop all pending posts with one
     * removeCallbacksAndMessages call.
     */
    public static class RepeatTouchListener
            implements View.OnTouchListener {
        private final View.OnClickListener clickListener;
        private int initialDelay;
        /**
         * Handler() binds to the looper of the constructing thread, so repeats run on that thread.
         */
        private Handler handler = new Handler();
        private View touchedView;
        private final int repeatInterval;
        private Runnable repeatRunnable = new Runnable() {
            @Override
            public void run() {
                // Pending posts for the token are removed first, so at most one repeat is ever
                // queued. The runnable then posts itself again after repeatInterval and clicks.
                // Clearing touchedView on release stops the chain.
                if (touchedView != null) {
                    handler.removeCallbacksAndMessages(touchedView);
                    handler.postAtTime(this, touchedView, SystemClock.uptimeMillis() + repeatInterval);
                    clickListener.onClick(touchedView);
                }
            }
        };

        public RepeatTouchListener(int initialDelay, int repeatInterval, View.OnClickListener clickListener) {
            // A null listener and negative delays are rejected; zero delays are accepted.
            if (clickListener == null)
                throw new IllegalArgumentException("null runnable");
            if ((initialDelay < 0) || (repeatInterval < 0))
                throw new IllegalArgumentException("negative interval");
            this.initialDelay = initialDelay;
            this.repeatInterval = repeatInterval;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean handled = true;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.touchedView = view;
                    // Any repeat left from an earlier press is removed, the first repeat is
                    // scheduled after initialDelay, and the click fires immediately.
                    this.handler.removeCallbacks(this.repeatRunnable);
                    this.handler.postAtTime(this.repeatRunnable, this.touchedView, SystemClock.uptimeMillis() + this.initialDelay);
                    this.clickListener.onClick(view);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // With touchedView still null, for a release that had no press, the null token
                    // removes every callback on this handler, which posts only the repeat
                    // runnable.
                    this.handler.removeCallbacksAndMessages(this.touchedView);
                    this.touchedView = null;
                    break;
                default:
                    // Other actions, such as ACTION_MOVE, return false and are not consumed.
                    handled = false;
                    break;
            }
            return handled;
        }
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onBackspaceClicked(View view);
    }

    public interface OnEmojiconCancelClickedListener {
        void onCancelClicked(View view);
    }

    public interface OnSoftKeyboardOpenCloseListener {
    }
}
