package callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.Song_0001_GalleryActivity;

/**
 * Seconds typed in the start field move the start marker. Only typing counts: the field is
 * also rewritten from the marker while it has no focus.
 */
public final class StartTextWatcher implements TextWatcher {
    public final Song_0001_GalleryActivity activity;

    public StartTextWatcher(Song_0001_GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Edits made while the field lacks focus are skipped, so rewrites from the marker don't
        // feed back into it. Before the waveform is initialized, seconds cannot be turned into
        // pixels.
        if (activity.startText.hasFocus() && activity.waveformview.initialized) {
            try {
                // The typed value goes through clampToWaveform before it becomes startPos.
                activity.startPos = activity.clampToWaveform(activity.waveformview.secondsToPixels(Double.parseDouble(s.toString())));
                activity.updateDisplay();
            } catch (NumberFormatException e) {
                // Half-typed text such as "." moves nothing.
            }
        }
    }
}
