/*
 * Turns WebViewDownloader events into results for one DownloadTask's subscriber. Progress is
 * forwarded with the value 3. A finish appends the URL as a stream with fixed format values and
 * reports 4 with 100. An error reports -2 and leaves the result unchanged. Both end events post
 * destroy to the downloader, emit the task's result and then call a on the subscriber.
 */
package com.pelnotra.audio.source;

import android.util.Log;

import com.pelnotra.abb.model.AudioFormat;
import com.pelnotra.abb.model.AudioStream;
import com.pelnotra.abb.model.StreamType;
import com.pelnotra.abb.model.VideoStream;
import com.pelnotra.abb.util.WebViewDownloader;

import i.a.b;

class DownloadCallback implements WebViewDownloader.DownloadListener {

    final DownloadTask task;
    final b subscriber;

    DownloadCallback(DownloadTask task, b subscriber) {
        this.task = task;
        this.subscriber = subscriber;
    }

    @Override
    public void onProgress(int progress, WebViewDownloader downloader) {
        Log.d("DownloadWebview", "PROGRESS => " + progress);
        task.progress.update(3, progress);
    }

    @Override
    public void onFinished(String url, WebViewDownloader downloader) {
        Log.d("DownloadWebview", "FINISH URL => " + url);
        // Any finish counts as success; the URL is added exactly as received.
        task.progress.update(4, 100);

        if (task.streamType == StreamType.AUDIO_STREAM) {
            task.result.getAudioStreams().add(new AudioStream(
                    url, AudioFormat.MP3, 250));
        } else {
            task.result.getVideoStreams().add(new VideoStream(
                    url, AudioFormat.MPEG_4, "800x600"));
        }

        downloader.post(downloader::destroy);
        subscriber.b(task.result);
        subscriber.a();
    }

    @Override
    public void onError(String errorStr, WebViewDownloader downloader) {
        Log.d("DownloadWebview", "ERROR =>" + errorStr);
        task.progress.update(-2, 0);
        downloader.post(downloader::destroy);
        // The result is emitted on error too, so resolveSource sees no new stream and moves to its
        // next extractor.
        subscriber.b(task.result);
        subscriber.a();
    }
}
