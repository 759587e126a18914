// Stand-in for the ad service's banner loader, which is not rebuilt here: it shows no ad and
// leaves the banner's container as it is.
package ads;

import android.app.Activity;
import android.view.ViewGroup;

public final class BannerAdLoader {
    public final Activity activity;

    public BannerAdLoader(Activity activity) {
        this.activity = activity;
    }

    public final void load(ViewGroup container) {
    }
}
