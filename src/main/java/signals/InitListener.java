package signals;

/**
 * Told when the signals helper has initialized or collected signals.
 */
public interface InitListener {
    /** signals is the collected signals as a string; null after initialize. */
    void onComplete(String signals);
    void onFailure(String errorMessage);
}
