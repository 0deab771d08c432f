package ly.warp.sdk.io.callbacks;

/**
 * Receives the outcome of an SDK call: the result on success, or an error code on failure.
 */
public interface CallbackReceiver<T> {

    void onSuccess(T result);

    void onFailure(int errorCode);
}
