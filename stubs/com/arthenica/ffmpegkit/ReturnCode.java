// Stand-in for FFmpegKit's return code (com.arthenica.ffmpegkit), which no registry here serves:
// ffmpeg's exit code, 0 meaning success.
package com.arthenica.ffmpegkit;

public final class ReturnCode {
    private final int value;

    ReturnCode(int value) {
        this.value = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == 0;
    }
}
