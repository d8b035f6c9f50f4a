package listener;

/**
 * A timeout and a failure both arrive as false and cannot be told apart.
 */
public interface AdLoadCallback {
    /**
     * Whether the requested ad type is loaded (true) or the load failed or timed out (false).
     */
    void onLoadResult(boolean success);
}
