/*
 * Lists the device's MP3 songs from the media store, loads the first one, and lets the user mark a
 * stretch of it on a scrolling waveform with two draggable markers and play it. SongLoadTask
 * queries the media store off the main thread, and its onPostExecute fills the RecyclerView and
 * calls loadSong. loadSong starts two threads, one preparing a MediaPlayer and one decoding a
 * SoundFile; a successful decode posts WaveformSetupRunnable, which sets the waveform and selects
 * the whole song. Marker and waveform touch callbacks change the shared pixel fields startPos,
 * endPos, offsetStart and offsetTarget, and updateDisplay turns them into waveform offset,
 * selection and marker placement, while SeekUpdateRunnable keeps the two time fields current.
 */
package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.view.MarkerView;
import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.view.WaveformView;

import callbacks.ExportDialogClickListener;
import callbacks.BackClickListener;
import callbacks.PlayClickListener;
import callbacks.RewindClickListener;
import callbacks.FastForwardClickListener;
import callbacks.DoneClickListener;
import callbacks.DelayedScrollRunnable;
import callbacks.StartMarkerShowRunnable;
import callbacks.EndMarkerShowRunnable;
import callbacks.ProgressCallback;
import callbacks.StartTextWatcher;
import callbacks.EndTextWatcher;
import callbacks.LoadErrorRunnable;
import callbacks.ExtensionErrorRunnable;
import callbacks.LoadDoneRunnable;
import callbacks.SongItemClickListener;

import ads.BannerAdLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import audio.MusicInfo;
import audio.SongMetadata;
import audio.SoundFile;

/**
 * startPos, endPos, offsetStart, offsetTarget and maxPos are all in waveform pixels at the
 * waveform's current zoom level. maxPos is the waveform's length and stays 0 until a sound file is
 * set, which clamps every position to 0 until then.
 */
public class Song_0001_GalleryActivity extends AppCompatActivity implements MarkerView.MarkerListener, WaveformView.WaveformListener {
    public ImageView backimg;
    public ImageView done;
    /**
     * First entry of musicArrayList after a query that found songs; its path becomes songPath.
     */
    public MusicInfo music;
    public SongListAdapter songListAdapter;
    public String artist;
    public boolean seekTestPassed;
    public float density;
    public MarkerView markerEnd;
    public int endPos;
    public TextView endText;
    public boolean endMarkerVisible;
    public String fileExtension;
    public ImageView fastForwardButton;
    public File mFile;
    /**
     * Fling speed in pixels per second, negated from the gesture's velocity; updateDisplay scrolls
     * by a thirtieth of it per call and cuts it by 80 each time until it reaches 0.
     */
    public int flingVelocity;
    public Handler uiHandler;
    public boolean isPlaying;
    /**
     * True only between a marker's touch start and touch end; markerTouchMove ignores moves
     * otherwise.
     */
    public boolean isTouchDragging;
    /**
     * Last values written to the time fields; -1 forces SeekUpdateRunnable to rewrite them on its
     * next run.
     */
    public int lastDisplayedEndPos;
    public int lastDisplayedStartPos;
    /**
     * Set true by loadSong; if it is false when decoding ends, the activity finishes instead of
     * showing the waveform.
     */
    public boolean mLoadingKeepGoing;
    public long mLoadingLastUpdateTime;
    public int markerBottomOffset;
    public int markerLeftInset;
    public int markerRightInset;
    public int markerTopOffset;
    public int maxPos;
    public ArrayList<MusicInfo> musicArrayList;
    public RecyclerView rv_MusicList;
    /**
     * Waveform pixel shown at the left edge of the view.
     */
    public int offsetStart;
    /**
     * Offset that updateDisplay eases offsetStart toward when no fling is running.
     */
    public int offsetTarget;
    public ImageView playButton;
    public int playEndMsec;
    public int playStartMsec;
    public MediaPlayer mediaPlayer;
    public LinearLayout loader_lay;
    public ImageView rewindButton;
    public SoundFile soundFile;
    public MarkerView markerStart;
    public int startPos;
    public TextView startText;
    public boolean startMarkerVisible;
    /**
     * True while a finger drags the waveform; during that time setOffsetClamped ignores new
     * targets and updateDisplay does no fling or easing steps.
     */
    public boolean isUserScrolling;
    public int touchInitialOffset;
    public int touchInitialStartPos;
    public int touchInitialEndPos;
    public float touchStart;
    public long touchStartTime;
    public WaveformView waveformview;
    /**
     * Width of the waveform view in pixels, refreshed on every waveformDraw and 0 before the first
     * draw; half of it is used to centre a position on screen.
     */
    public int screenWidthSamples;
    /**
     * When true, WaveformSetupRunnable starts playback from the selection start as soon as the
     * waveform is set.
     */
    public boolean isLoaded = false;
    /**
     * "record" marks that no song was found; any other value is the file path of the song to load.
     */
    public String songPath = "record";
    public SeekUpdateRunnable seekUpdater = new SeekUpdateRunnable();
    /**
     * Set by the decoding thread when a load ends, and read and cleared by onBackPressed.
     */
    public boolean resultSet = false;

    /**
     * Shows one row per song with its display name; row 0 starts out marked in selectedItems.
     */
    public final class SongListAdapter extends RecyclerView.Adapter {

        public SparseBooleanArray selectedItems = new SparseBooleanArray();
        public int selectedPosition = 0;
        public List<MusicInfo> songList;

        public SongListAdapter(List<MusicInfo> list) {
            this.songList = list;
            selectedItems.put(0, true);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new SongViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pvmws_music_list_items, viewGroup, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            SongViewHolder songViewHolder = (SongViewHolder) viewHolder;
            songViewHolder.txtSongName.setText(this.songList.get(i).displayName);
            // The listener captures the adapter and the position the row was bound at, so a click
            // refers to that list entry.
            songViewHolder.txtSongName.setOnClickListener(new SongItemClickListener(this, i));
        }

        @Override
        public final int getItemCount() {
            return this.songList.size();
        }

        public final class SongViewHolder extends RecyclerView.ViewHolder {

            public TextView txtSongName;

            public SongViewHolder(View view) {
                super(view);
                this.txtSongName = view.findViewById(R.id.musicName);
            }
        }
    }

    /**
     * Rewrites a time field only when its position changed and the field has no focus, so text the
     * user is typing is not overwritten.
     */
    public final class SeekUpdateRunnable implements Runnable {
        @Override
        public final void run() {
            if (startPos != lastDisplayedStartPos && !startText.hasFocus()) {
                startText.setText(formatTime(startPos));
                lastDisplayedStartPos = startPos;
            }
            if (endPos != lastDisplayedEndPos && !endText.hasFocus()) {
                endText.setText(formatTime(endPos));
                lastDisplayedEndPos = endPos;
            }
            // Re-posts itself, so the time fields are polled every 100 ms until onDestroy removes
            // it.
            uiHandler.postDelayed(seekUpdater, 100);
        }
    }

    /**
     * Formats a waveform pixel position as seconds with two decimals, rounding the hundredths.
     * Example: 3.996 s gives whole 3 and frac (int)(99.6 + 0.5) = 100, which carries to "4.00";
     * 2.05 s gives frac 5 and "2.05". Returns "" until the waveform is initialized.
     */
    public final String formatTime(int pixels) {
        if (waveformview == null || !waveformview.initialized) {
            return "";
        }
        double seconds = waveformview.pixelsToSeconds(pixels);
        int whole = (int) seconds;
        int frac = (int) ((100.0d * (seconds - ((double) whole))) + 0.5d);
        if (frac >= 100) {
            whole++;
            frac -= 100;
            if (frac < 10) {
                frac *= 10;
            }
        }
        if (frac < 10) {
            return whole + ".0" + frac;
        }
        return whole + "." + frac;
    }

    /**
     * Ends any marker drag and aims the scroll so the focused marker sits mid-screen;
     * setOffsetClamped keeps that target inside the waveform.
     */
    public final void onMarkerFocus(MarkerView markerView) {
        isTouchDragging = false;

        if (markerView == markerStart) {
            setOffsetClamped(startPos - (screenWidthSamples / 2));
        } else {
            setOffsetClamped(endPos - (screenWidthSamples / 2));
        }

        uiHandler.postDelayed(new DelayedScrollRunnable(this), 100);
    }

    /**
     * Records the touch-down x and both positions so later moves are applied relative to where the
     * drag began.
     */
    @Override
    public final void markerTouchStart(MarkerView marker, float x) {
        isTouchDragging = true;
        touchStart = x;
        touchInitialStartPos = startPos;
        touchInitialEndPos = endPos;
    }

    @Override
    public final void markerTouchMove(MarkerView marker, float x) {
        if (!isTouchDragging) {
            return;
        }
        // The markers move by the finger's travel, within the waveform and never past each other.
        int delta = (int) (x - touchStart);
        if (marker == markerStart) {
            // Example: touchInitialStartPos 100, delta +50 and endPos 120 give min(150, 120) =
            // 120, so the start marker stops at the end marker.
            startPos = Math.min(clampToWaveform(touchInitialStartPos + delta), endPos);
        } else {
            endPos = Math.max(clampToWaveform(touchInitialEndPos + delta), startPos);
        }
        updateDisplay();
    }

    /**
     * After release the scroll eases so the marker just dragged moves toward the middle of the
     * screen.
     */
    @Override
    public final void markerTouchEnd(MarkerView marker) {
        isTouchDragging = false;
        if (marker == markerStart) {
            centerOnStartMarker();
        } else {
            centerOnEndMarker();
        }
    }

    /**
     * A new touch stops any running fling; the time and offset recorded here let waveformTouchEnd
     * tell a tap from a scroll.
     */
    @Override
    public final void waveformTouchStart(float x) {
        isUserScrolling = true;
        touchStart = x;
        touchInitialOffset = offsetStart;
        flingVelocity = 0;
        touchStartTime = System.currentTimeMillis();
    }

    @Override
    public final void waveformTouchMove(float x) {
        // Dragging left moves the view right along the song.
        offsetStart = clampToWaveform((int) (touchInitialOffset + (touchStart - x)));
        updateDisplay();
    }

    @Override
    public final void waveformTouchEnd() {
        isUserScrolling = false;
        offsetTarget = offsetStart;
        // A short tap that did not scroll plays from the tapped point, or stops playing.
        if (offsetStart == touchInitialOffset && System.currentTimeMillis() - touchStartTime < 300) {
            // touchStart + offsetStart turns the tapped screen x into a waveform pixel;
            // startPlayback stops instead if already playing.
            startPlayback((int) (touchStart + offsetStart));
        }
    }

    @Override
    public final void waveformFling(float velocityX) {
        isUserScrolling = false;
        offsetTarget = offsetStart;
        // Negated so a leftward fling, which has negative velocity, scrolls forward through the
        // song.
        flingVelocity = (int) (-velocityX);
        updateDisplay();
    }

    @Override
    public final void waveformDraw() {
        screenWidthSamples = waveformview.getMeasuredWidth();
        // Further steps are only taken while playing, flinging or easing toward offsetTarget;
        // updateDisplay ends by invalidating the waveform, which asks for another draw.
        if (isPlaying || flingVelocity != 0 || offsetTarget != offsetStart) {
            updateDisplay();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The space key starts playback from the selection start.
            case KeyEvent.KEYCODE_SPACE:
                startPlayback(startPos);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Collects the device's music files on a background thread while loader_lay is shown, then
     * sets up the list and loads the first song on the main thread.
     */
    public final class SongLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            loader_lay.setVisibility(View.VISIBLE);
        }

        @Override
        public final Void doInBackground(Void... params) {
            ArrayList<MusicInfo> list = new ArrayList<>();
            // Only rows flagged as music are returned, sorted by title, so the first song loaded
            // is the first by title.
            Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "title", "_data", "_display_name", "duration"}, "is_music != 0", null, "title ASC");
            int idColumn = cursor.getColumnIndex("_id");
            int titleColumn = cursor.getColumnIndex("title");
            int displayNameColumn = cursor.getColumnIndex("_display_name");
            int dataColumn = cursor.getColumnIndex("_data");
            int durationColumn = cursor.getColumnIndex("duration");
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                // Only non-empty paths ending in lowercase ".mp3" are kept.
                if (!TextUtils.isEmpty(path) && path.endsWith(".mp3")) {
                    MusicInfo musicInfo = new MusicInfo();
                    cursor.getLong(idColumn);
                    cursor.getString(titleColumn);
                    musicInfo.filePath = path;
                    cursor.getLong(durationColumn);
                    musicInfo.displayName = cursor.getString(displayNameColumn);
                    list.add(musicInfo);
                }
            }
            cursor.close();
            musicArrayList = list;
            // The first song becomes the current one; with none, songPath falls back to "record",
            // which onPostExecute checks.
            if (musicArrayList.size() > 0) {
                music = musicArrayList.get(0);
                songPath = music.filePath;
            } else {
                songPath = "record";
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            super.onPostExecute(result);
            loader_lay.setVisibility(View.GONE);
            // The list and the song load are only set up when a song was found.
            if (!songPath.equals("record")) {
                songListAdapter = new SongListAdapter(musicArrayList);
                Log.e("TAG$$$", "setUpRecyclerView: " + musicArrayList.size());
                rv_MusicList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                rv_MusicList.setItemAnimator(new DefaultItemAnimator());
                rv_MusicList.setAdapter(songListAdapter);
                loadSong();
            } else if (musicArrayList.size() == 0) {
                Toast.makeText(getApplicationContext(), "No Music found in device\nPlease add music in sdCard", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Wires the views, sizes the controls against a 1080 by 1920 reference screen and starts the
     * song query and the time-field polling.
     */
    @Override
    @SuppressLint("ObsoleteSdkInt")
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songgallery);
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.theme_color));
        new BannerAdLoader(this).load(findViewById(R.id.bannerAd));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.theme_color));
        this.mediaPlayer = null;
        this.isPlaying = false;
        this.soundFile = null;
        this.isTouchDragging = false;
        uiHandler = new Handler();
        loader_lay = findViewById(R.id.loaderLay);
        rv_MusicList = findViewById(R.id.rvMusicList);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.density = metrics.density;
        // Marker insets and offsets are given in dp and converted to pixels with the screen
        // density.
        this.markerLeftInset = (int) (46.0f * this.density);
        this.markerRightInset = (int) (48.0f * this.density);
        this.markerTopOffset = (int) (this.density * 10.0f);
        this.markerBottomOffset = (int) (this.density * 10.0f);

        this.startText = findViewById(R.id.starttext);
        this.endText = findViewById(R.id.endtext);
        this.playButton = findViewById(R.id.play);
        this.rewindButton = findViewById(R.id.rew);
        this.fastForwardButton = findViewById(R.id.ffwd);
        this.waveformview = findViewById(R.id.waveform);
        this.markerStart = findViewById(R.id.startmarker);
        this.markerEnd = findViewById(R.id.endmarker);
        this.backimg = this.findViewById(R.id.backimgMusic);
        this.done = this.findViewById(R.id.doneMusic);
        // Sizes scale with the screen: on a screen 720 pixels wide, the time fields get 210 * 720
        // / 1080 = 140 pixels of width.
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 210 / 1080, getResources().getDisplayMetrics().heightPixels * 100 / 1920);
        timeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        startText.setLayoutParams(timeParams);
        endText.setLayoutParams(timeParams);
        RelativeLayout.LayoutParams seekParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 60 / 1080, getResources().getDisplayMetrics().heightPixels * 60 / 1920);
        seekParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rewindButton.setLayoutParams(seekParams);
        fastForwardButton.setLayoutParams(seekParams);
        RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 94 / 1080, getResources().getDisplayMetrics().heightPixels * 94 / 1920);
        playParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playButton.setLayoutParams(playParams);

        startText.addTextChangedListener(new StartTextWatcher(this));
        endText.addTextChangedListener(new EndTextWatcher(this));
        playButton.setOnClickListener(new PlayClickListener(this));
        rewindButton.setOnClickListener(new RewindClickListener(this));
        fastForwardButton.setOnClickListener(new FastForwardClickListener(this));
        updatePlayButton();
        this.waveformview.setListener(this);
        this.maxPos = 0;
        // -1 never matches a real position, so the first SeekUpdateRunnable run writes both time
        // fields.
        this.lastDisplayedEndPos = -1;
        this.lastDisplayedStartPos = -1;
        if (this.soundFile != null) {
            this.waveformview.setSoundFile(this.soundFile);
            this.waveformview.cachedHeights = null;
            this.waveformview.density = this.density;
            this.waveformview.textPaint.setTextSize((int) (this.density * 12.0f));
            this.waveformview.invalidate();
            this.maxPos = this.waveformview.lengthByZoomLevel[this.waveformview.zoomLevel];
        }
        this.markerStart.setListener(this);
        this.markerStart.setAlpha(255);
        this.markerStart.setFocusable(true);
        this.markerStart.setFocusableInTouchMode(true);
        this.startMarkerVisible = true;
        this.markerEnd.setListener(this);
        this.markerEnd.setAlpha(255);
        this.markerEnd.setFocusable(true);
        this.markerEnd.setFocusableInTouchMode(true);
        this.endMarkerVisible = true;
        updateDisplay();
        backimg.setOnClickListener(new BackClickListener(this));
        done.setOnClickListener(new DoneClickListener(this));

        // The query runs first; its onPostExecute calls loadSong when a song was found.
        new SongLoadTask().execute();
        uiHandler.postDelayed(seekUpdater, 100);
    }

    /**
     * Loads songPath: sets the title from its metadata, releases any previous player, then
     * prepares a new player and decodes the file on two separate threads. fileExtension keeps the
     * dot, so "/music/a.mp3" gives ".mp3". The title reads "title - artist", or only the title
     * when the artist is null or empty.
     */
    public final void loadSong() {
        this.mFile = new File(this.songPath);
        this.fileExtension = this.songPath.substring(this.songPath.lastIndexOf('.'), this.songPath.length());
        SongMetadata mInfo = new SongMetadata(this, this.songPath);
        String title = mInfo.title;
        this.artist = mInfo.artist;
        String message = title + " - " + this.artist;
        if (this.artist == null || this.artist.length() <= 0) {
            message = title;
        }
        setTitle(message);

        this.mLoadingLastUpdateTime = System.currentTimeMillis();
        this.mLoadingKeepGoing = true;
        this.loader_lay.setVisibility(View.VISIBLE);

        // The player of the song shown before is let go; the new one is set once prepared.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        final SoundFile.ProgressListener listener = new ProgressCallback(this);
        this.seekTestPassed = false;
        // Prepares the player off the main thread; mediaPlayer is only assigned after prepare
        // succeeds, so startPlayback does nothing until then.
        Thread th = new Thread() {
            @Override
            public void run() {
                SharedPreferences prefs = Song_0001_GalleryActivity.this.getPreferences(MODE_PRIVATE);
                boolean seekTestResult = prefs.getBoolean("seek_test_result", false);
                // A stored seek test result is only trusted for a week
                if (new Date().getTime() - prefs.getLong("seek_test_date", 0) >= DateUtils.WEEK_IN_MILLIS) {
                    String testPath = "/sdcard/silence" + new Random().nextLong() + ".mp3";
                    new File(testPath);
                    seekTestResult = false;
                }
                // seekTestPassed is the stored result only if it was saved less than a week ago;
                // otherwise it is false.
                Song_0001_GalleryActivity.this.seekTestPassed = seekTestResult;
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(Song_0001_GalleryActivity.this.mFile.getAbsolutePath());
                    player.prepare();
                    Song_0001_GalleryActivity.this.mediaPlayer = player;
                } catch (IOException e) {
                    player.release();
                    // Only IOException is caught here; the error is reported on the main thread
                    // through uiHandler.
                    Song_0001_GalleryActivity.this.uiHandler.post(new LoadErrorRunnable(Song_0001_GalleryActivity.this, e, RESULT_CANCELED));
                }
            }
        };
        th.start();
        // Decodes the file into a SoundFile with ProgressCallback reporting progress; it runs
        // alongside the player thread, so either may finish first.
        Thread th2 = new Thread() {
            @Override
            public void run() {
                try {
                    soundFile = SoundFile.create(mFile.getAbsolutePath(), listener);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The song shown before is not this one: a failed read leaves no sound file.
                    soundFile = null;
                }
                if (soundFile == null) {
                    runOnUiThread(new LoadDoneRunnable(Song_0001_GalleryActivity.this));
                    resultSet = true;
                    String errorMessage;
                    // Builds the error text from the file name. Example: "Song.MP3" splits into
                    // "song" and "mp3", giving bad_extension_error followed by " mp3"; "song" with
                    // no dot gives no_extension_error.
                    String[] components = mFile.getName().toLowerCase().split("\\.");
                    if (components.length < 2) {
                        errorMessage = getResources().getString(R.string.no_extension_error);
                    } else {
                        errorMessage = getResources().getString(R.string.bad_extension_error) + " " + components[components.length - 1];
                    }
                    uiHandler.post(new ExtensionErrorRunnable(Song_0001_GalleryActivity.this, errorMessage));
                    return;
                }
                runOnUiThread(new LoadDoneRunnable(Song_0001_GalleryActivity.this));
                resultSet = true;
                // The waveform is only set up if loading was not called off in the meantime;
                // otherwise the activity finishes.
                if (mLoadingKeepGoing) {
                    uiHandler.post(new WaveformSetupRunnable());
                } else {
                    finish();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loader_lay.setVisibility(View.GONE);
                    }
                });
                Song_0001_GalleryActivity.this.resultSet = true;
            }

            // Runs on the main thread through uiHandler: hands the decoded sound to the waveform,
            // takes its length as maxPos and resets scrolling, fling and selection.
            public final class WaveformSetupRunnable implements Runnable {
                @Override
                public void run() {
                    waveformview.setSoundFile(Song_0001_GalleryActivity.this.soundFile);
                    waveformview.cachedHeights = null;
                    waveformview.density = density;
                    waveformview.textPaint.setTextSize((int) (density * 12.0f));
                    waveformview.invalidate();
                    maxPos = waveformview.lengthByZoomLevel[waveformview.zoomLevel];
                    // Resetting to -1 makes the time fields show the new positions on the next
                    // poll.
                    lastDisplayedStartPos = -1;
                    lastDisplayedEndPos = -1;
                    isUserScrolling = false;
                    offsetStart = 0;
                    offsetTarget = 0;
                    flingVelocity = 0;
                    startPos = waveformview.secondsToPixels(0.0d);
                    // endPos is capped at maxPos, so the first selection never runs past the
                    // waveform's end.
                    endPos = waveformview.secondsToPixels(maxPos);
                    if (endPos > maxPos) {
                        endPos = maxPos;
                    }
                    updateDisplay();
                    if (isLoaded) {
                        startPlayback(startPos);
                    }
                }
            }
        };
        th2.start();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        // The player is stopped only while playing, then released and its reference dropped. The
        // time fields' polling ends with the screen.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = null;
        uiHandler.removeCallbacks(seekUpdater);
        super.onDestroy();
    }

    /**
     * Toggles playback: stops if playing, and otherwise plays from startPosition when a player is
     * ready and the position is not -1. The end point depends on where play starts: before the
     * selection it stops at the selection start, after the selection end it plays to the song's
     * end, and inside the selection it stops at the selection end. Example: selection 100 to 300,
     * tapped at 50, so playback stops at pixel 100.
     */
    public final synchronized void startPlayback(int startPosition) {
        if (isPlaying) {
            stopPlayback();
        } else if (!(this.mediaPlayer == null || startPosition == -1)) {
            try {
                this.playStartMsec = this.waveformview.pixelsToMs(startPosition);
                if (startPosition < this.startPos) {
                    this.playEndMsec = this.waveformview.pixelsToMs(this.startPos);
                } else if (startPosition > this.endPos) {
                    this.playEndMsec = this.waveformview.pixelsToMs(this.maxPos);
                } else {
                    this.playEndMsec = this.waveformview.pixelsToMs(this.endPos);
                }
                // Reaching the end of the file ends playback the same way as reaching playEndMsec
                // in updateDisplay.
                this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public final synchronized void onCompletion(MediaPlayer mp) {
                        Song_0001_GalleryActivity.this.stopPlayback();
                    }
                });
                // isPlaying is set before updateDisplay so the first display update already tracks
                // the playback position.
                this.isPlaying = true;
                this.mediaPlayer.seekTo(this.playStartMsec);
                this.mediaPlayer.start();
                updateDisplay();
                updatePlayButton();
            } catch (Exception e) {
                // Any failure while seeking or starting shows the play error dialog.
                Song_0001_GalleryActivity.this.showError(e, R.string.play_error);
            }
        }
    }

    /**
     * Pauses rather than stops, so the prepared player can seek and start again; -1 clears the
     * waveform's playback position.
     */
    public final synchronized void stopPlayback() {
        if (!(this.mediaPlayer == null || !this.mediaPlayer.isPlaying())) {
            this.mediaPlayer.pause();
        }
        this.waveformview.setPlayback(-1);
        this.isPlaying = false;
        updatePlayButton();
    }

    public final void updatePlayButton() {
        if (isPlaying) {
            playButton.setImageResource(R.drawable.pause2);
            playButton.setContentDescription("Stop");
        } else {
            playButton.setImageResource(R.drawable.play);
            playButton.setContentDescription("Play");
        }
    }

    /**
     * Sets where the scroll eases toward, kept so the centre of the view stays within 0 to maxPos.
     * Example: maxPos 1000, width 400, offset 900: 900 + 200 > 1000, so the target becomes 800.
     * Ignored while the user is scrolling.
     */
    public final void setOffsetClamped(int offset) {
        if (!isUserScrolling) {
            this.offsetTarget = offset;
            if (offset + (screenWidthSamples / 2) > maxPos) {
                this.offsetTarget = maxPos - (screenWidthSamples / 2);
            }
            if (this.offsetTarget < 0) {
                this.offsetTarget = 0;
            }
        }
    }

    /**
     * Limits a pixel position to 0 through maxPos.
     */
    public final int clampToWaveform(int idx) {
        if (idx < 0) {
            return 0;
        }
        if (idx > maxPos) {
            return maxPos;
        }
        return idx;
    }

    public final void centerOnStartMarker() {
        setOffsetClamped(startPos - (screenWidthSamples / 2));
        updateDisplay();
    }

    public final void centerOnEndMarker() {
        setOffsetClamped(endPos - (screenWidthSamples / 2));
        updateDisplay();
    }

    /**
     * Takes one display step: follows playback, advances a fling or eases toward offsetTarget,
     * then pushes the selection and offset to the waveform and places both markers. Synchronized
     * with startPlayback and stopPlayback since the completion listener can also stop playback.
     */
    public final synchronized void updateDisplay() {
        if (this.isPlaying) {
            int now = this.mediaPlayer.getCurrentPosition();
            WaveformView waveformView = this.waveformview;
            // milliseconds to pixels at the current zoom level
            int frames = (int) (now * 1.0 * waveformView.sampleRate * waveformView.zoomFactorByZoomLevel[waveformView.zoomLevel] / (waveformView.samplesPerFrame * 1000.0) + 0.5);
            waveformView.setPlayback(frames);
            // While playing, the target keeps the playback point centred; playback stops once the
            // player reaches playEndMsec.
            setOffsetClamped((frames - (screenWidthSamples / 2)));
            if (now >= this.playEndMsec) {
                stopPlayback();
            }
        }
        if (!this.isUserScrolling) {
            if (this.flingVelocity != 0) {
                // Example: velocity 400 scrolls 13 pixels and drops to 320, then 10 pixels and
                // 240, and so on; once the speed is within 80 of zero it stops. Hitting either end
                // of the waveform stops the fling at once.
                int step = this.flingVelocity / 30;
                if (this.flingVelocity > 80) {
                    this.flingVelocity -= 80;
                } else if (this.flingVelocity < -80) {
                    this.flingVelocity += 80;
                } else {
                    this.flingVelocity = 0;
                }
                this.offsetStart += step;
                if (this.offsetStart + (this.screenWidthSamples / 2) > this.maxPos) {
                    this.offsetStart = this.maxPos - (this.screenWidthSamples / 2);
                    this.flingVelocity = 0;
                }
                if (this.offsetStart < 0) {
                    this.offsetStart = 0;
                    this.flingVelocity = 0;
                }
                // Keeping the target equal to the offset stops easing from pulling the view back
                // after the fling.
                this.offsetTarget = this.offsetStart;
            } else {
                // Eases by a tenth of the remaining distance, at least one pixel. Example: a
                // distance of 55 moves 5 pixels, one of 7 moves 1 pixel; integer division means 15
                // also moves only 1.
                int delta = this.offsetTarget - this.offsetStart;
                int speed = 0;
                if (delta > 10) {
                    speed = delta / 10;
                } else if (delta > 0) {
                    speed = 1;
                } else if (delta < -10) {
                    speed = delta / 10;
                } else if (delta < 0) {
                    speed = -1;
                }
                this.offsetStart += speed;
            }
        }
        this.waveformview.selectionStart = this.startPos;
        this.waveformview.selectionEnd = this.endPos;
        this.waveformview.offset = this.offsetStart;
        this.waveformview.invalidate();
        this.markerStart.setContentDescription("Start Marker " + formatTime(this.startPos));
        this.markerEnd.setContentDescription("End Marker " + formatTime(this.endPos));
        // The start marker's screen x is its waveform pixel minus the scroll offset and the left
        // inset. Once it lies wholly off the left edge it is made transparent and pinned at 0;
        // coming back into view posts StartMarkerShowRunnable.
        int startXPos = (this.startPos - this.offsetStart) - this.markerLeftInset;
        if (startXPos + this.markerStart.getWidth() < 0) {
            if (this.startMarkerVisible) {
                this.markerStart.setAlpha(0);
                this.startMarkerVisible = false;
            }
            startXPos = 0;
        } else if (!this.startMarkerVisible) {
            this.uiHandler.postDelayed(new StartMarkerShowRunnable(this), 0);
        }
        // The end marker is placed so its right side, plus the right inset, lines up with endPos;
        // it is hidden the same way as the start marker.
        int endXPos = (this.endPos - this.offsetStart) - this.markerEnd.getWidth() + this.markerRightInset;
        if (endXPos + this.markerEnd.getWidth() < 0) {
            if (this.endMarkerVisible) {
                this.markerEnd.setAlpha(0);
                this.endMarkerVisible = false;
            }
            endXPos = 0;
        } else if (!this.endMarkerVisible) {
            this.uiHandler.postDelayed(new EndMarkerShowRunnable(this), 0);
        }
        AbsoluteLayout.LayoutParams startParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, startXPos, this.markerTopOffset);
        this.markerStart.setLayoutParams(startParams);
        // The start marker sits at the top of the waveform and the end marker at its bottom, each
        // pulled in by its offset.
        AbsoluteLayout.LayoutParams endParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, endXPos, (this.waveformview.getMeasuredHeight() - this.markerEnd.getHeight()) - this.markerBottomOffset);
        this.markerEnd.setLayoutParams(endParams);
    }

    /**
     * Logs the message and the full stack trace, marks the result as cancelled and shows a failure
     * dialog whose button goes to ExportDialogClickListener.
     */
    public final void showError(Exception err, int messageResId) {
        CharSequence message = getResources().getText(messageResId);
        Log.e("", "Error: " + message);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        err.printStackTrace(new PrintWriter(stream, true));
        Log.e("", stream.toString());
        CharSequence title = getResources().getText(R.string.alert_title_failure);
        // RESULT_CANCELED with an empty Intent. The dialog cannot be cancelled, so only its button
        // dismisses it.
        setResult(RESULT_CANCELED, new Intent());
        new AlertDialog.Builder(this, 0).setTitle(title).setMessage(message).setPositiveButton(R.string.alert_ok_button, new ExportDialogClickListener(this)).setCancelable(false).show();
    }

    @Override
    public final void onBackPressed() {
        // RESULT_CANCELED is sent only once a load has set resultSet, and the flag is cleared after
        // it is used.
        if (this.resultSet) {
            setResult(RESULT_CANCELED);
            this.resultSet = false;
        }
        super.onBackPressed();

    }

    /**
     * Only logs; it takes no other action.
     */
    public final void handleFatalError() {
        Log.i("Ringdroid", "handleFatalError");
    }
}
