/*
 * LinearLayout that reports each touch event it dispatches to registered TouchListeners before
 * passing the event on to its children.
 */
package com.nl.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ParentView extends LinearLayout {

    /**
     * Held weakly, so registering does not keep a listener alive; collected ones are dropped
     * during dispatch.
     */
    private List<WeakReference<TouchListener>> listeners = new ArrayList<>();

    public ParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addListener(TouchListener listener) {
        // Adding the same listener twice notifies it twice per event.
        listeners.add(new WeakReference(listener));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        List<WeakReference<TouchListener>> realListeners = new ArrayList<>();
        for (WeakReference<TouchListener> ref : listeners) {
            TouchListener listener = ref.get();
            if (listener != null) {
                listener.onTouched(ev);
                realListeners.add(ref);
            }
        }
        // The rebuilt list holds only live references, so cleared ones are pruned on each event.
        this.listeners = realListeners;

        // Listeners cannot consume the event; the return value comes from normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

    public interface TouchListener {

        void onTouched(MotionEvent ev);
    }
}
