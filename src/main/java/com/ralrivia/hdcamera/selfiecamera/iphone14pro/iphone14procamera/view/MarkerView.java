package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A selection marker over the waveform: its drags and its focus go to the listener, which moves
 * the selection. Touch positions are raw screen x, since the marker itself moves under the finger.
 */
public final class MarkerView extends ImageView {

    public interface MarkerListener {
        void markerTouchStart(MarkerView marker, float x);

        void markerTouchMove(MarkerView marker, float x);

        void markerTouchEnd(MarkerView marker);

        void onMarkerFocus(MarkerView marker);
    }

    /**
     * Touches call it without a check, so it must be set first; focus changes skip it while it is
     * null.
     */
    public MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Masked actions put second-finger down and up events in no case, so they are ignored.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Focus first: the focus callback ends any earlier drag before this one starts.
                requestFocus();
                listener.markerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.markerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.markerTouchEnd(this);
                break;
        }
        // Consuming the down keeps the moves and the up coming to this marker.
        return true;
    }

    @Override
    protected final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Only focus gained is reported; losing focus is not.
        if (gainFocus && listener != null) {
            listener.onMarkerFocus(this);
        }
    }
}
