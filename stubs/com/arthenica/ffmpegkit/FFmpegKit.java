// Stand-in for FFmpegKit (com.arthenica.ffmpegkit), which no registry here serves: it runs
// Debian's ffmpeg program with the arguments and hands back its exit code.
package com.arthenica.ffmpegkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FFmpegKit {

    /** Runs ffmpeg to the end on the calling thread, as FFmpegKit's synchronous call does. */
    public static FFmpegSession executeWithArguments(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        int code;
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            // ffmpeg reads keys from its input; closing it keeps it from waiting on one.
            process.getOutputStream().close();
            code = process.waitFor();
        } catch (IOException e) {
            code = 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // 255 is the code FFmpegKit gives a cancelled run.
            code = 255;
        }
        return new FFmpegSession(new ReturnCode(code));
    }
}
