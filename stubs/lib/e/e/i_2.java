// Stand-in for AndroidX Slide under the short name the app uses; wraps android.transition.Slide.
package e.e;

import android.transition.Slide;

public class i_2 extends j_2 {
    public i_2(int slideEdge) {
        super(new Slide(slideEdge));
    }
}
