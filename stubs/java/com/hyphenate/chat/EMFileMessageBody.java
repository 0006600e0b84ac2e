// Stand-in for the chat SDK's file-body supertype. The stand-in server keeps no copies: a file is at the path
// its sender gave, and "downloading" it succeeds when that file is there.
package com.hyphenate.chat;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    private final String localUrl;
    private final String fileName;
    EMDownloadStatus downloadStatus = EMDownloadStatus.PENDING;

    EMFileMessageBody(File file) {
        localUrl = file.getPath();
        fileName = file.getName();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public EMDownloadStatus downloadStatus() {
        return downloadStatus;
    }

    public enum EMDownloadStatus {
        PENDING, DOWNLOADING, SUCCESS, FAILED
    }
}
