package signals;

import android.content.Context;

/**
 * Initializes the ads SDK and collects the signals (query info) for the given ids.
 */
public interface SignalsHelper {
    void initialize(Context context, InitListener initListener);
    void collectSignals(Context context, String[] ids, String[] keys, InitListener initListener);
}
