package audio;

import static org.junit.Assert.*;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class SoundFileTest {

    @Test
    public void readsTheFramesAndTheLoudPartHasHigherGains() throws IOException {
        // The listener returns true so reading goes on; one that returns false makes create throw.
        SoundFile sound = SoundFile.create(getClass().getResource("/song.mp3").getPath(), fraction -> true);
        // ffprobe counts 308 packets; the leading Info frame holds no sound and is left out.
        assertEquals(308, sound.numFrames);
        assertEquals(44100, sound.sampleRate);
        assertEquals(1152, sound.samplesPerFrame);
        // 3 s quiet (about 115 frames), then 5 s loud: compared on average, as the encoder's
        // gains vary from frame to frame.
        int quiet = 0;
        int loud = 0;
        // Frames 10 to 109 lie inside the quiet part (about 115 frames), and frames 200 to 299 lie
        // inside the loud part. The edges are skipped.
        for (int i = 10; i < 110; i++) {
            quiet += sound.frameGains[i];
            loud += sound.frameGains[i + 190];
        }
        // The margin of 1000 over 100 frames means the loud average is at least 10 higher per
        // frame.
        assertTrue(quiet + " < " + loud, quiet + 1000 < loud);
    }

    @Test
    public void otherExtensionsAreNotReadAndNoFramesOrStoppingFails() throws IOException {
        // The extension is checked first: this path does not exist, yet the result is null, not an
        // exception.
        assertNull(SoundFile.create("/nowhere/song.wav", fraction -> true));
        File text = File.createTempFile("notes", ".mp3");
        Files.write(text.toPath(), "not a song".getBytes());
        String song = getClass().getResource("/song.mp3").getPath();
        // Each case must throw IOException: a file that is not an mp3, no file at all, and a real
        // song whose listener stops the read.
        for (String path : new String[]{text.getPath(), "/nowhere/song.mp3", song}) {
            try {
                SoundFile.create(path, fraction -> false);
                fail(path);
            } catch (IOException expected) {
            }
        }
    }
}
