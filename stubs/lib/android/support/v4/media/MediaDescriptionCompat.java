// Stand-in for the support library's MediaDescriptionCompat under the short names the app uses; wraps android.media.MediaDescription.
package android.support.v4.media;

import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;

public final class MediaDescriptionCompat {
    private final MediaDescription description;

    private MediaDescriptionCompat(MediaDescription description) {
        this.description = description;
    }

    public MediaDescription getMediaDescription() {
        return description;
    }

    /** Builder: a(String) media id, c title, b subtitle, a(Bundle) extras, a(Uri) media URI, a() build. */
    public static final class b {
        private final MediaDescription.Builder builder = new MediaDescription.Builder();

        public b a(String mediaId) {
            builder.setMediaId(mediaId);
            return this;
        }

        public b c(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public b b(CharSequence subtitle) {
            builder.setSubtitle(subtitle);
            return this;
        }

        public b a(Bundle extras) {
            builder.setExtras(extras);
            return this;
        }

        public b a(Uri mediaUri) {
            builder.setMediaUri(mediaUri);
            return this;
        }

        public MediaDescriptionCompat a() {
            return new MediaDescriptionCompat(builder.build());
        }
    }
}
