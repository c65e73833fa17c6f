/*
 * Re-exports the oval top margin dimension id from the SDK's R class.
 */
package res;

import com.ralnevio.facesdk.R;

public final class Dimens {
    public static final int ovalTopMargin = R.dimen.ovalTopMargin;
}
