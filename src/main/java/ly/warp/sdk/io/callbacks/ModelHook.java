package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONObject;

/**
 * Turns a server reply into a model for the wrapped receiver: status 1 gives the model built by
 * {@link #build(JSONObject)}, any other status is passed on as a failure, and so is a failure.
 */
abstract class ModelHook<T> implements CallbackReceiver<JSONObject> {

    private final CallbackReceiver<T> mListener;
    private final int mRequestSignature;

    ModelHook(CallbackReceiver<T> listener, int requestSignature) {
        mListener = listener;
        mRequestSignature = requestSignature;
    }

    /**
     * Builds the model from the whole reply, whose status is 1.
     */
    protected abstract T build(JSONObject reply);

    @Override
    public void onSuccess(JSONObject reply) {
        int status = reply.optInt("status", 2);
        WarpUtils.log("[WARP Trace] " + getClass().getSimpleName() + " request " + mRequestSignature + " status " + status);
        if (status == 1) {
            mListener.onSuccess(build(reply));
        } else {
            mListener.onFailure(status);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        WarpUtils.log("[WARP Trace] " + getClass().getSimpleName() + " request " + mRequestSignature + " failed " + errorCode);
        mListener.onFailure(errorCode);
    }
}
