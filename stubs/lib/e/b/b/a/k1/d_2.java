// Stand-in for the media player library's DefaultTrackSelector: scores audio tracks; the subclass picks one.
package e.b.b.a.k1;

import android.text.TextUtils;
import android.util.Pair;

import e.b.b.a.d0;
import e.b.b.a.i1.o0;

import java.util.Locale;

public abstract class d_2 {
    /** Format support codes, as renderers give them: the low three bits say how a format is handled. */
    public static final int FORMAT_HANDLED = 4, FORMAT_EXCEEDS_CAPABILITIES = 3, FORMAT_UNSUPPORTED_TYPE = 0;

    private final j_2.b trackSelectionFactory;
    private final c_2 parameters = new c_2();

    public d_2(j_2.b trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }

    public static boolean a(int formatSupport, boolean allowExceedsCapabilities) {
        int handling = formatSupport & 7;
        return handling == FORMAT_HANDLED || (allowExceedsCapabilities && handling == FORMAT_EXCEEDS_CAPABILITIES);
    }

    /** What the player calls once a source's tracks are known; null when no track is selected. */
    public final j_2 selectTracks(o0 groups, int[][] formatSupport) {
        Pair<j_2.a, e_2> selected = a(groups, formatSupport, parameters, parameters.preferredAudioLanguage);
        return selected == null ? null : trackSelectionFactory.createTrackSelection(selected.first);
    }

    protected abstract Pair<j_2.a, e_2> a(o0 groups, int[][] formatSupport, c_2 params, String selectedAudioLanguage);

    public static final class c_2 {
        /** Exceed renderer capabilities if necessary. */
        public final boolean z = true;
        public final int maxAudioBitrate = Integer.MAX_VALUE;
        /** The device's language is preferred. */
        public final String preferredAudioLanguage = Locale.getDefault().getLanguage();
    }

    /** An audio track's score: renderer support first, then the language, the constraints and the bitrate. */
    public static final class e_2 implements Comparable<e_2> {
        public final boolean b;
        private final boolean withinRendererCapabilities;
        private final boolean languageMatches;
        private final int bitrate;

        public e_2(d0 format, c_2 params, int formatSupport, String selectedAudioLanguage) {
            withinRendererCapabilities = a(formatSupport, false);
            // Only an exact language match counts here; the library also scores partial matches,
            // such as en against en-US.
            languageMatches = format.B != null && TextUtils.equals(format.B, selectedAudioLanguage);
            bitrate = format.bitrate;
            b = format.bitrate <= params.maxAudioBitrate;
        }

        @Override
        public int compareTo(e_2 other) {
            if (withinRendererCapabilities != other.withinRendererCapabilities) return withinRendererCapabilities ? 1 : -1;
            if (languageMatches != other.languageMatches) return languageMatches ? 1 : -1;
            if (b != other.b) return b ? 1 : -1;
            // The library also weighs default flags, channel count and sample rate; here bitrate
            // alone breaks the tie, with the larger comparing greater.
            return Integer.compare(bitrate, other.bitrate);
        }
    }
}
