// Stand-in for the media player library's progressive source: one stream (an HTTP URL or a file path) with one format.
package e.b.b.a.i1;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import e.b.b.a.l1.e_2;
import e.b.b.a.l1.h0;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ProgressiveSource extends o {
    private final String uri;
    private final e.b.b.a.d0 format;
    private volatile boolean released;
    private volatile IOException error;
    private volatile long contentLength = -1;

    public ProgressiveSource(String uri, e.b.b.a.d0 format) {
        this.uri = uri;
        this.format = format;
    }

    /** Opens the stream on a background thread, tells the listeners once it is open, then reads it through. */
    @Override
    protected void a(h0 transferListener) {
        released = false;
        error = null;
        Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        Thread loader = new Thread(() -> load(handler), "ProgressiveSource");
        loader.setDaemon(true);
        loader.start();
    }

    private void load(Handler handler) {
        try (InputStream input = open()) {
            handler.post(() -> {
                if (!released) refreshSourceInfo();
            });
            byte[] buffer = new byte[64 * 1024];
            long loaded = 0;
            int read;
            long lastPercent = -1;
            // The bytes read are thrown away, with nothing parsed or buffered, and progress goes
            // out only when the whole percent changes; with an unknown length the percent stays 0,
            // so only the first read is reported.
            while (!released && (read = input.read(buffer)) != -1) {
                loaded += read;
                long percent = contentLength > 0 ? loaded * 100 / contentLength : 0;
                if (percent != lastPercent) dispatchLoadProgress(loaded, contentLength);
                lastPercent = percent;
            }
        } catch (IOException e) {
            // A failure is only stored here, and it comes out when a() is next called.
            error = e;
        }
    }

    private InputStream open() throws IOException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code / 100 != 2) throw new IOException("HTTP " + code + " for " + uri);
            contentLength = connection.getContentLengthLong();
            return connection.getInputStream();
        }
        File file = new File(uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri);
        InputStream input = new FileInputStream(file);
        contentLength = file.length();
        return input;
    }

    @Override
    public void a() throws IOException {
        if (error != null) throw error;
    }

    @Override
    public b0 a(d0.a id, e_2 allocator, long startPositionUs) {
        // The period always offers the one format given to the constructor; nothing is read from
        // the stream to find it.
        o0 tracks = new o0(new n0(format));
        long length = contentLength;
        return new b0() {
            @Override
            public o0 getTrackGroups() {
                return tracks;
            }

            @Override
            public long getContentLength() {
                return length;
            }
        };
    }

    /** A period holds nothing that needs freeing: the stream belongs to the source. */
    @Override
    public void a(b0 period) {
    }

    @Override
    protected void b() {
        released = true;
    }
}
