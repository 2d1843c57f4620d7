/*
 * Picks one track from the available groups by walking every group and every track in order. It
 * skips any track whose support value fails the d_2.a check against params.z. A track whose format
 * B equals preferredLanguage is taken at once. Otherwise a candidate replaces the current one only
 * when its score has flag b set and compares higher. The chosen group, index and score become the
 * returned pair, or the result is null when nothing qualified.
 */
package com.pelnotra.abb.player.playback;

import android.text.TextUtils;
import android.util.Pair;

import e.b.b.a.d0;
import e.b.b.a.i1.n0;
import e.b.b.a.i1.o0;
import e.b.b.a.k1.d_2;
import e.b.b.a.k1.j_2;

public class LanguageTrackSelector extends d_2 {
    /**
     * While this is null, matchesLanguage rejects every format, so selection falls to the score
     * comparison alone.
     */
    private String preferredLanguage;

    public LanguageTrackSelector(j_2.b parameters){
        super(parameters);
    }

    private static boolean matchesLanguage(d0 format, String language) {
        return language != null
                && TextUtils.equals(language, format.B);
    }

    @Override
    protected Pair<j_2.a, e_2> a(o0 groups, int[][] formatSupport, c_2 params, String selectedAudioLanguage) {
        d_2.e_2 selectedTrack = null;
        n0 selectedGroup = null;
        int selectedTrackIndex = -1;
        for (int groupIndex = 0; groupIndex < groups.b; groupIndex++) {
            n0 trackGroup = groups.a(groupIndex);
            int[] trackFormatSupport = formatSupport[groupIndex];
            for (int trackIndex = 0; trackIndex < trackGroup.b; trackIndex++) {
                if (d_2.a(trackFormatSupport[trackIndex], params.z)) {
                    d0 format = trackGroup.a(trackIndex);
                    d_2.e_2 trackScore =
                            new d_2.e_2(format, params, trackFormatSupport[trackIndex], selectedAudioLanguage);
                    if (matchesLanguage(format, this.preferredLanguage)) {
                        selectedGroup = trackGroup;
                        selectedTrackIndex = trackIndex;
                        selectedTrack = trackScore;
                        // The break leaves only the inner loop, so later groups are still scanned
                        // and a higher-scoring track there can replace this match.
                        break;
                    }
                    if (trackScore.b
                            && (selectedTrack == null || trackScore.compareTo(selectedTrack) > 0)) {
                        selectedGroup = trackGroup;
                        selectedTrackIndex = trackIndex;
                        selectedTrack = trackScore;
                    }
                }
            }
        }
        return selectedGroup == null
                ? null
                : Pair.create(new j_2.a(selectedGroup, selectedTrackIndex), e.b.b.a.m1.e_2.a(selectedTrack));
    }
}
