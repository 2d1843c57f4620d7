/*
 * Holds one download's track together with its step and percent, both changed in place as the
 * download moves on.
 */
package com.pelnotra.abb.download;

import com.pelnotra.abb.model.MediaResult;

/**
 * One download of the drawer list. status 0 to 4 follow the stream's states (wait, queue,
 * preparing, converting, ready), 5 is writing the file, 6 adding it to the media store, 7 finished
 * and -1 failed; progress is the percent of the current step.
 */
public class DownloadItem {
    public final MediaResult media;
    public int status;
    public int progress;

    public DownloadItem(MediaResult media) {
        this.media = media;
    }
}
