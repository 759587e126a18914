package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import audio.SoundFile;

/**
 * A song's waveform: one vertical line a pixel, as tall as the frame's gain, scrolled by offset.
 * The part between selectionStart and selectionEnd is drawn brighter, the play position as a
 * line, and whole seconds are labelled along the bottom. Positions are in pixels from the song's
 * start. Touches and flings go to the listener, which moves the offset.
 */
public final class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float velocityX);

        /** Called after each draw, so the listener can go on scrolling or following playback. */
        void waveformDraw();
    }

    /**
     * Set only by setSoundFile; until then onDraw draws no waveform.
     */
    public boolean initialized;
    public int sampleRate;
    public int samplesPerFrame;
    // One zoom level, one pixel a frame: the song picker has no zoom control.
    public int zoomLevel;
    public double[] zoomFactorByZoomLevel;
    public int[] lengthByZoomLevel;
    // Line heights as fractions of half the view's height, one a pixel; null makes the next draw
    // work them out again.
    public double[] cachedHeights;
    public float density = 1.0f;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int selectionStart;
    public int selectionEnd;
    public int offset;
    /**
     * -1 matches no pixel position, so no play line is drawn.
     */
    public int playbackPos = -1;
    public SoundFile soundFile;
    public WaveformListener listener;
    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final GestureDetector gestureDetector;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(Color.rgb(255, 179, 0));
        unselectedPaint.setColor(Color.rgb(110, 120, 135));
        playbackPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The listener must be set before any fling arrives.
                listener.waveformFling(velocityX);
                return true;
            }
        });
    }

    public final void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public final void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        sampleRate = soundFile.sampleRate;
        samplesPerFrame = soundFile.samplesPerFrame;
        zoomLevel = 0;
        zoomFactorByZoomLevel = new double[]{1.0};
        // At zoom factor 1, the song's length in pixels is its number of frames.
        lengthByZoomLevel = new int[]{soundFile.numFrames};
        cachedHeights = null;
        initialized = true;
    }

    /** The play position in pixels, or -1 for none. */
    public final void setPlayback(int pos) {
        playbackPos = pos;
    }

    public final double pixelsToSeconds(int pixels) {
        // With 1152 samples a frame at 44100 Hz, 100 pixels is 115200 / 44100 or about 2.61 s.
        return pixels * (double) samplesPerFrame / (sampleRate * zoomFactorByZoomLevel[zoomLevel]);
    }

    public final int secondsToPixels(double seconds) {
        // Adding 0.5 rounds non-negative values to the nearest pixel; 2.61 s gives back 100.
        return (int) (seconds * sampleRate * zoomFactorByZoomLevel[zoomLevel] / samplesPerFrame + 0.5);
    }

    public final int pixelsToMs(int pixels) {
        return (int) (pixelsToSeconds(pixels) * 1000.0 + 0.5);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // When the detector takes the event as a fling, waveformTouchEnd is not called for that
        // up.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.waveformTouchEnd();
                break;
        }
        return true;
    }

    /** Heights from the gains, scaled so the quietest frame is 0 and the loudest 1. */
    private void computeHeights() {
        int[] gains = soundFile.frameGains;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int gain : gains) {
            min = Math.min(min, gain);
            max = Math.max(max, gain);
        }
        cachedHeights = new double[lengthByZoomLevel[zoomLevel]];
        for (int i = 0; i < cachedHeights.length; i++) {
            int gain = gains[(int) (i / zoomFactorByZoomLevel[zoomLevel])];
            // With all gains equal, every line is drawn at full height, and the division by zero
            // is avoided.
            cachedHeights[i] = max == min ? 1.0 : (gain - min) / (double) (max - min);
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (initialized) {
            if (cachedHeights == null) {
                computeHeights();
            }
            int width = getMeasuredWidth();
            int center = getMeasuredHeight() / 2;
            // Stops at the view's right edge or the song's end; a negative offset means the song
            // starts right of x=0.
            for (int x = 0; x < width && offset + x < cachedHeights.length; x++) {
                int pos = offset + x;
                if (pos < 0) {
                    continue;
                }
                Paint paint = pos >= selectionStart && pos < selectionEnd ? selectedPaint : unselectedPaint;
                // Lines reach from one pixel to the full half height; with center 100 and height
                // 0.5 that is 50.5, and silence still shows one pixel.
                float half = (float) (cachedHeights[pos] * (center - 1)) + 1;
                canvas.drawLine(x, center - half, x, center + half, paint);
                // Drawn after the frame's line, so the play line lies on top.
                if (pos == playbackPos) {
                    canvas.drawLine(x, 0, x, getMeasuredHeight(), playbackPaint);
                }
            }
            // A label at each whole second in view.
            double seconds = Math.ceil(pixelsToSeconds(Math.max(offset, 0)));
            // Each step converts from whole seconds again, so rounding does not add up. The <=
            // lets a label land exactly at the song's end.
            for (int x = secondsToPixels(seconds) - offset; x < width && offset + x <= cachedHeights.length; x = secondsToPixels(++seconds) - offset) {
                canvas.drawText((int) seconds + "s", x, getMeasuredHeight() - 2 * density, textPaint);
            }
        }
        if (listener != null) {
            // Runs even before a sound file is set.
            listener.waveformDraw();
        }
    }
}
