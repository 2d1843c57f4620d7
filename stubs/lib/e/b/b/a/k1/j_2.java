// Stand-in for the media player library's TrackSelection: the format chosen in a group, its Definition (a) and Factory (b).
package e.b.b.a.k1;

import e.b.b.a.d0;
import e.b.b.a.i1.n0;

public interface j_2 {
    d0 getSelectedFormat();

    final class a {
        public final n0 group;
        public final int[] tracks;

        public a(n0 group, int... tracks) {
            this.group = group;
            this.tracks = tracks;
        }
    }

    interface b {
        j_2 createTrackSelection(a definition);
    }
}
