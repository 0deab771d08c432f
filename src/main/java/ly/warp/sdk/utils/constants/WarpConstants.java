package ly.warp.sdk.utils.constants;

public class WarpConstants {

    /**
     * While true, the SDK writes its trace and warnings to the device log.
     */
    public static final boolean DEBUG = true;
}
