/*
 * Binds an array of Emojicon items to grid cells, showing each emoji's text in a recycled TextView
 * and passing taps on that text to the listener given to setListener.
 */
package android.view.emojicon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.emojicon.emoji.Emojicon;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nl.theme.util.SoundFeedback;

class EmojiconAdapter extends ArrayAdapter<Emojicon> {
    EmojiconGridView.OnEmojiconClickedListener listener;

    public EmojiconAdapter(Context context, Emojicon[] emojicons) {
        super(context, R.layout.emojicon_item, emojicons);
    }

    public void setListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A cell is inflated only when no recycled view is offered, and its TextView is cached in
        // the tag, so findViewById runs once per cell rather than on every bind.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.emojicon_item, null);
            EmojiconAdapter.ViewHolder newHolder = new EmojiconAdapter.ViewHolder();
            newHolder.iconView = convertView.findViewById(R.id.emojicon_icon);
            convertView.setTag(newHolder);
        }
        SoundFeedback.disableFeedback(convertView);
        Emojicon emojicon = getItem(position);
        EmojiconAdapter.ViewHolder holder = (EmojiconAdapter.ViewHolder) convertView.getTag();
        holder.iconView.setText(emojicon.getEmoji());
        // The click handler is replaced on every bind, so a recycled cell reports the item at its
        // current position; setListener must have been called before any tap, since the handler
        // calls the listener directly.
        holder.iconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                EmojiconAdapter.this.listener.onEmojiconClicked(EmojiconAdapter.this.getItem(position));
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView iconView;
    }
}
