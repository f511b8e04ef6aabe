// Stand-in for the OmegaIntentBuilder library (not the real library): told when the shared files are ready.
package com.garmevex.libs.omegaintentbuilder.downloader;

import com.garmevex.libs.omegaintentbuilder.handlers.ContextIntentHandler;

public interface DownloadCallback {

    /** isError is true when any download failed; the handler starts the share chooser. */
    void onDownloaded(boolean isError, ContextIntentHandler handler);
}
