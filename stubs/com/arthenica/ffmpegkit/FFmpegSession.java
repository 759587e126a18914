// Stand-in for FFmpegKit's session (com.arthenica.ffmpegkit), which no registry here serves: it
// holds the finished run's exit code.
package com.arthenica.ffmpegkit;

public final class FFmpegSession {
    private final ReturnCode returnCode;

    FFmpegSession(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public final ReturnCode getReturnCode() {
        return returnCode;
    }
}
