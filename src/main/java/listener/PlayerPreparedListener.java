package listener;

import android.media.MediaPlayer;

/**
 * The picked song starts playing as soon as its player is ready.
 */
public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Starts with no further check, every time the player finishes preparing.
        mediaPlayer.start();
    }
}
