package audio;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The frames of an MP3 file, read from the frame headers and side information alone: no decoder
 * is needed, so it runs wherever Java does. Each frame's gain is the largest global gain of its
 * granules and channels, a logarithmic measure of the frame's loudness (1.5 dB a step).
 */
public final class SoundFile {

    /** Told how much of the file has been read; returns whether to go on reading. */
    public interface ProgressListener {
        /**
         * fraction is the bytes read over the file length, from 0 to 1. Returning false stops
         * reading, and the frames read so far are kept.
         */
        boolean reportProgress(double fraction);
    }

    // Layer III bitrates in kbit/s by bitrate index, for MPEG 1 and for MPEG 2 and 2.5.
    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000};

    public int numFrames;
    public int[] frameGains;
    public int sampleRate;
    public int samplesPerFrame;

    /**
     * Reads the file at path. Returns null for an extension other than mp3, and throws an
     * IOException when the file cannot be read or holds no MP3 frame.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        // The extension test ignores case, so ".MP3" passes.
        if (!path.toLowerCase().endsWith(".mp3")) {
            return null;
        }
        SoundFile soundFile = new SoundFile();
        soundFile.read(Files.readAllBytes(Paths.get(path)), listener);
        if (soundFile.numFrames == 0) {
            throw new IOException("No MP3 frames in " + path);
        }
        return soundFile;
    }

    private void read(byte[] data, ProgressListener listener) {
        int pos = 0;
        // An ID3v2 tag in front: 10 header bytes, a 28-bit size in four 7-bit bytes, and a
        // 10-byte footer when flag 0x10 is set.
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // Example: size bytes 00 00 02 01 give (2 << 7) | 1 = 257, so the scan starts at 10 +
            // 257 = 267.
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
            if ((data[5] & 0x10) != 0) {
                pos += 10;
            }
        }
        // The shortest Layer III frame (8 kbit/s at 24 kHz) is 24 bytes.
        frameGains = new int[data.length / 24 + 1];
        // A frame header needs four bytes from pos.
        while (pos + 4 <= data.length) {
            int length = readFrame(data, pos);
            if (length <= 0) {
                // No frame header here: look for the next sync word.
                pos++;
                continue;
            }
            pos += length;
            // Progress is reported only after a whole frame, not on every byte skipped while
            // looking for sync. So at least one frame is counted before reading can stop.
            if (!listener.reportProgress((double) pos / data.length)) {
                break;
            }
        }
        // Trimmed so that frameGains.length always equals numFrames.
        frameGains = Arrays.copyOf(frameGains, numFrames);
    }

    /** Reads the frame at pos and returns its length, or 0 where no Layer III frame starts. */
    private int readFrame(byte[] data, int pos) {
        int b1 = data[pos + 1] & 0xff;
        int b2 = data[pos + 2] & 0xff;
        int b3 = data[pos + 3] & 0xff;
        // 11 sync bits, then version (3 = MPEG 1, 2 = MPEG 2, 0 = MPEG 2.5) and layer (1 = III).
        int version = (b1 >> 3) & 3;
        // Version 1 is reserved, and layer bits 01 mean Layer III.
        if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || ((b1 >> 1) & 3) != 1) {
            return 0;
        }
        int bitrateIndex = b2 >> 4;
        int rateIndex = (b2 >> 2) & 3;
        // Free-format and invalid bitrates, and the reserved sample rate, are not frames.
        if (bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        boolean mpeg1 = version == 3;
        // Example: rate index 0 gives 44100 Hz for MPEG 1, 22050 for MPEG 2 and 11025 for MPEG
        // 2.5.
        int rate = SAMPLE_RATES_V1[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
        int bitrate = (mpeg1 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        int padding = (b2 >> 1) & 1;
        // Integer division truncates. Example: MPEG 1 at 128 kbit/s and 44100 Hz gives 144 *
        // 128000 / 44100 = 417, or 418 with padding.
        int length = (mpeg1 ? 144 : 72) * bitrate / rate + padding;
        // A frame cut off by the end of the file is not counted.
        if (pos + length > data.length) {
            return 0;
        }
        // Channel mode 3 is mono.
        int channels = (b3 >> 6) == 3 ? 1 : 2;
        // The side information follows the header and its 2-byte CRC, when there is one.
        int side = pos + 4 + ((b1 & 1) == 0 ? 2 : 0);
        int sideLength = mpeg1 ? (channels == 1 ? 17 : 32) : (channels == 1 ? 9 : 17);
        // The encoder's Xing or Info frame leads the file and holds no sound.
        if (side + sideLength + 4 <= data.length) {
            String tag = new String(data, side + sideLength, 4, StandardCharsets.ISO_8859_1);
            if (tag.equals("Xing") || tag.equals("Info")) {
                // Its length is skipped without counting a frame, so it also doesn't set
                // sampleRate.
                return length;
            }
        }
        // MPEG 1: main_data_begin (9 bits), private bits (5 mono, 3 stereo), scfsi (4 a channel),
        // then 2 granules of 59 bits a channel. MPEG 2: main_data_begin (8), private bits
        // (1 mono, 2 stereo), then 1 granule of 63 bits a channel. The global gain is 8 bits, 21
        // bits into each granule's entry.
        int bit = mpeg1 ? 9 + (channels == 1 ? 5 : 3) + 4 * channels : 8 + channels;
        int entries = (mpeg1 ? 2 : 1) * channels;
        int gain = 0;
        for (int i = 0; i < entries; i++) {
            gain = Math.max(gain, bits(data, side, bit + i * (mpeg1 ? 59 : 63) + 21, 8));
        }
        // The sample rate and frame size come from the first counted frame. Later frames never
        // change them.
        if (numFrames == 0) {
            sampleRate = rate;
            samplesPerFrame = mpeg1 ? 1152 : 576;
        }
        frameGains[numFrames++] = gain;
        return length;
    }

    /** The count bits from bit offset of the bytes at start, most significant first. */
    private static int bits(byte[] data, int start, int offset, int count) {
        int value = 0;
        for (int i = offset; i < offset + count; i++) {
            // Example: offset 41 reads byte start + 5, bit 6 counted from the least significant
            // end.
            value = (value << 1) | ((data[start + (i >> 3)] >> (7 - (i & 7))) & 1);
        }
        return value;
    }
}
