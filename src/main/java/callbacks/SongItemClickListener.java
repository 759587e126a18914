package callbacks;

import android.view.View;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.Song_0001_GalleryActivity;

/**
 * Tapping a song in the list selects it, stops playing and loads it.
 */
public final class SongItemClickListener implements View.OnClickListener {
    public final Song_0001_GalleryActivity.SongListAdapter adapter;
    public final int position;

    public SongItemClickListener(Song_0001_GalleryActivity.SongListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The row's views are inflated in the picker's own context.
        Song_0001_GalleryActivity activity = (Song_0001_GalleryActivity) view.getContext();
        // Cleared first so that only the tapped row stays marked.
        adapter.selectedItems.clear();
        adapter.selectedItems.put(position, true);
        adapter.selectedPosition = position;
        activity.music = adapter.songList.get(position);
        activity.songPath = activity.music.filePath;
        // The current song stops before the new one loads, so the old playback doesn't run on.
        activity.stopPlayback();
        activity.loadSong();
    }
}
