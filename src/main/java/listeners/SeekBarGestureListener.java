package listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** A double tap on a slider that is being touched puts it back to the value it was given. */
public final class SeekBarGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final SeekBar seekBar;
    public final int initialProgress;
    /**
     * This is a one-element array shared with SeekBarTouchListener, which writes it on every touch
     * event.
     */
    public final boolean[] touching;

    public SeekBarGestureListener(SeekBar seekBar, int initialProgress, boolean[] touching) {
        this.seekBar = seekBar;
        this.initialProgress = initialProgress;
        this.touching = touching;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        // A double tap resets the slider only while it is still held.
        if (touching[0]) {
            seekBar.setProgress(initialProgress);
        }
        return true;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent event) {
        // Returning true consumes every event of the double tap, so the slider never sees them.
        return true;
    }
}
