/*
 * Holds the inputs of one WebView extraction, and DownloadCallback reads these fields. Nothing
 * runs until b is called with a subscriber. b then creates a WebViewDownloader, sets a
 * DownloadCallback tied to this task and that subscriber, reports 0, and loads the extractor with
 * the result's video id.
 */
package com.pelnotra.audio.source;

import android.content.Context;

import com.pelnotra.abb.model.Extractor;
import com.pelnotra.abb.model.MediaResult;
import com.pelnotra.abb.model.StreamType;
import com.pelnotra.abb.player.model.PlaybackProgress;
import com.pelnotra.abb.util.WebViewDownloader;

import f.a.d_2;

import i.a.b;

class DownloadTask extends d_2<MediaResult> {

    final Context context;
    final PlaybackProgress.ProgressCallback progress;
    final StreamType streamType;
    final MediaResult result;
    final Extractor extractor;

    DownloadTask(Context context, PlaybackProgress.ProgressCallback progress, StreamType streamType, MediaResult result, Extractor extractor) {
        this.context = context;
        this.progress = progress;
        this.streamType = streamType;
        this.result = result;
        this.extractor = extractor;
    }

    @Override
    protected void b(b<? super MediaResult> subscriber) {

        // A new downloader is made on each b call, so every subscription loads the page again; the
        // listener is set before load is called.
        WebViewDownloader webViewDownloader = new WebViewDownloader(context);
        webViewDownloader.setListener(new DownloadCallback(this, subscriber));
        progress.update(0, 0);
        webViewDownloader.load(extractor, result.getVideoId());

    }
}
