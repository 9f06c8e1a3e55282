/*
 * Horizontal candidate strip for pinyin input. updateCandidates decides whether the strip is
 * shown, and while composing it shows the engine's dressed-up input string. It then sets the list
 * size from PinyinEngine.getResultCount(). The inner adapter reads each candidate from
 * PinyinEngine by position, so rows follow the engine's current state rather than a copy. Tapping
 * a candidate passes its position and text to SoftKeyboard.pickWord, and the close button hides
 * the strip. setSoftKeyboard must come before initViews, which builds the list and loads the
 * theme; ThemeColorChangedEvent reloads that theme.
 */
package com.nl.keyboard.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nl.ime.pinyin.PinyinEngine;
import com.nl.keyboard.R;
import com.nl.keyboard.SoftKeyboard;
import com.nl.theme.constant.ResourceConstant;
import com.nl.theme.event.ThemeColorChangedEvent;
import com.nl.theme.util.ResourceUtil;
import com.nl.theme.util.SoundFeedback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CandidateView extends LinearLayout {

    private RecyclerView    recyclerView;
    private TextView        composingText;
    private ImageView       closeButton;

    private SoftKeyboard          softKeyboard;
    /**
     * Loaded by refreshTheme and read by bindItemView, so rows already on screen keep their old
     * colors until they are bound again.
     */
    private ColorStateList  defaultTextColor;
    private ColorStateList  candidateTextColor;
    /**
     * Applied to composingText on each composing update rather than once in refreshTheme.
     */
    private int             composingTextColor;
    private CandidateAdapter adapter;
    /**
     * The adapter's item count. It changes only through updateCandidateCount, so the list size
     * does not follow the engine until that runs.
     */
    private int             candidateCount;

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onMessageEvent calls refreshTheme, which uses closeButton, so initViews must run before
        // a theme event reaches this view.
        EventBus.getDefault().register(this);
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
        EventBus.getDefault().unregister(this);
    }

    public void setSoftKeyboard(SoftKeyboard softKeyboard) {
        this.softKeyboard = softKeyboard;
    }

    /**
     * softKeyboard must already be set, because it is the Context for the layout manager here and
     * for row inflation in the adapter.
     */
    public void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        composingText = findViewById(R.id.composing_text);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundFeedback.playAsync();
                // A negative count always takes the hide branch, so the close button dismisses the
                // strip whatever isFinished is.
                updateCandidates(-1, false);
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(softKeyboard);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        adapter = new CandidateAdapter();
        recyclerView.setAdapter(adapter);
        refreshTheme();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeColorChangedEvent event) {
        refreshTheme();
    }

    /**
     * notifyDataSetChanged rebinds every row, so the adapter reads fresh results from PinyinEngine
     * even when the count is unchanged. The scroll brings the first candidate back into view.
     */
    private void updateCandidateCount(int candidateCount) {
        this.candidateCount = candidateCount;
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }

    private void refreshTheme() {
        defaultTextColor = ResourceUtil.getColorStateList(ResourceConstant.COLOR_DEFAULT_CANDIDATE_TEXT);
        candidateTextColor = ResourceUtil.getColorStateList(ResourceConstant.COLOR_CANDIDATE_TEXT);
        composingTextColor = ResourceUtil.getColor(ResourceConstant.COLOR_COMPOSING_TEXT);
        closeButton.setImageDrawable(ResourceUtil.getDrawable(ResourceConstant.IC_CLOSE));
    }

    private void show() {
        setVisibility(VISIBLE);
        recyclerView.scrollToPosition(0);
    }

    private void hide() {
        setVisibility(GONE);
    }

    /**
     * resultCount only decides visibility. Below zero, or zero once input is finished, hides the
     * strip and empties the list. Otherwise the item count comes from
     * PinyinEngine.getResultCount(), so 0 while composing still shows the strip with the
     * composing text.
     */
    public void updateCandidates(int resultCount, boolean isFinished) {
        recyclerView.scrollToPosition(0);
        if (resultCount < 0 || (resultCount == 0 && isFinished)) {
            hide();
            updateCandidateCount(0);
        } else {
            // Example traces: (3, false) shows the composing text and hides the close button. (5,
            // true) shows the close button and makes the composing area INVISIBLE, which still
            // keeps its space in the layout.
            show();

            if (isFinished) {
                closeButton.setVisibility(VISIBLE);
                composingText.setVisibility(INVISIBLE);
            } else {
                closeButton.setVisibility(GONE);
                composingText.setVisibility(VISIBLE);
                composingText.setTextColor(composingTextColor);
                Spanned spanned = Html.fromHtml(PinyinEngine.getDressedUpInputString());
                composingText.setText(spanned);
            }

            updateCandidateCount(PinyinEngine.getResultCount());
        }
    }

    public class CandidateAdapter extends RecyclerView.Adapter {

        /**
         * position is captured as final for the click listener. A new listener is set on every
         * bind, so a recycled row reports the item it shows now, not an earlier one.
         */
        public void bindItemView(CandidateViewHolder holder, final int position) {
            final String candidate = PinyinEngine.getNthResult(position);

            // While not predicting, the first candidate is shown in bold
            holder.textView.setText(!PinyinEngine.isPredicting() && position == 0
                ? Html.fromHtml("<b>" + candidate + "</b>") : candidate);

            // While not predicting, the first candidate uses the default color; the others use the candidate color
            holder.textView.setTextColor(!PinyinEngine.isPredicting() && position == 0 ? defaultTextColor
                : candidateTextColor);
            holder.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    softKeyboard.pickWord(position, candidate);
                    SoundFeedback.playAsync();
                }
            });
        }

        @Override
        public int getItemCount() {
            return candidateCount;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates CandidateViewHolder.
            bindItemView((CandidateViewHolder)holder, position);
        }

        public CandidateViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // With attachToRoot false, the parent's layout params apply while RecyclerView adds
            // the row itself. The layout's root must be a TextView, or the cast fails.
            TextView textView = (TextView) LayoutInflater.from(softKeyboard).inflate(R.layout.item_candidate_view,
                parent, false);
            return new CandidateViewHolder(textView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }
    }

    public class CandidateViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public CandidateViewHolder(View view) {
            super(view);
            // The whole row is the text view, so no child lookup is needed.
            textView = (TextView) view;
        }
    }
}
