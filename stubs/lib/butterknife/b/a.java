// Stand-in for ButterKnife's internal Utils under the obfuscated name butterknife.b.a; hands on to butterknife.internal.Utils.
package butterknife.b;

import android.view.View;
import butterknife.internal.Utils;

public final class a {
    private a() {
    }

    /** findRequiredViewAsType */
    public static <T> T b(View source, int id, String who, Class<T> type) {
        return Utils.b(source, id, who, type);
    }
}
