/*
 * Gives the loading screen a still picture and a music path, waits for it to finish, and then uses
 * ffprobe to check the MP4 handed to the video preview, or the toast shown when the music cannot
 * be read. ffprobe must be on the PATH for the first test.
 */
package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadingActivityTest {

    /** Starts the loading screen on a 41x31 picture and waits until it finishes. */
    private static LoadingActivity makeVideo(String musicPath) throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "still.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Both sides are odd on purpose: the video is expected to come out 40x30, each side
            // cut to the even number below it.
            Bitmap.createBitmap(41, 31, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                .putExtra("ImgPath", image.getAbsolutePath()).putExtra("MusicPath", musicPath);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        // The work runs off the main thread, so the loop sleeps and then idles the main looper to
        // run what was posted back. 600 rounds of 50 ms give it up to 30 seconds.
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        return activity;
    }

    private static String probe(String entries, String path) throws Exception {
        // default=nw=1:nk=1 prints bare values, one per line, without section wrappers or keys.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries,
                "-of", "default=nw=1:nk=1", path).start();
        // Output is read before waitFor, so a full output pipe cannot keep the process from
        // exiting.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }

    @Test
    public void makesAnMp4AsLongAsTheMusicAndOpensThePreview() throws Exception {
        String music = new File(getClass().getResource("/song.mp3").toURI()).getAbsolutePath();
        Intent preview = shadowOf(makeVideo(music)).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        String video = preview.getStringExtra("path");
        // The video is written under the app's files folder.
        assertTrue(video.startsWith(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
        // The video stream gives its codec, width and height, and the audio stream only its codec,
        // in that order.
        assertEquals("h264\n40\n30\naac", probe("stream=codec_name,width,height", video));
        double length = Double.parseDouble(probe("format=duration", video));
        double musicLength = Double.parseDouble(probe("format=duration", music));
        // The video's length must be within 0.4 seconds of the music's.
        assertEquals(musicLength, length, 0.4);
    }

    @Test
    public void missingMusicSaysSoWithoutOpeningThePreview() throws Exception {
        // A missing music file still lets the screen finish, but nothing is opened and a toast
        // explains why.
        LoadingActivity activity = makeVideo("/no/such/song.mp3");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Could not make the video", ShadowToast.getTextOfLatestToast());
    }
}
