// Stand-in for the ad service's interstitial navigator, which is not rebuilt here: it shows no
// interstitial and goes straight on to the next screen.
package ads;

import android.app.Activity;
import android.content.Intent;

public final class ActivityNavigator {
    public final Activity activity;

    public ActivityNavigator(Activity activity) {
        this.activity = activity;
    }

    public final void launch(Intent intent, boolean finishCurrent) {
        activity.startActivity(intent);
        if (finishCurrent) {
            activity.finish();
        }
    }
}
