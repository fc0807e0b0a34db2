package ads;

import android.app.Activity;

/**
 * A loaded ad; the adapter calls show on the main thread.
 */
public interface ScarAd {
    void show(Activity activity);
}
