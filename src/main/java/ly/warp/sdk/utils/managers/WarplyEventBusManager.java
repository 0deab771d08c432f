/*
 * Each constructor fills exactly one of the three fields and the other two getters return null, so
 * subscribers find the payload by checking which getter is non-null.
 */
package ly.warp.sdk.utils.managers;

import java.util.ArrayList;

import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.LoyaltySDKDynatraceEventModel;
import ly.warp.sdk.io.models.WarplyPacingEventModel;

/**
 * The event that the SDK posts on EventBus; it carries the one model it was built with.
 */
public class WarplyEventBusManager {

    private LoyaltySDKDynatraceEventModel mDynatraceEvent;
    private WarplyPacingEventModel mPacingEvent;
    private ArrayList<Campaign> mCampaigns;

    public WarplyEventBusManager(LoyaltySDKDynatraceEventModel dynatraceEvent) {
        mDynatraceEvent = dynatraceEvent;
    }

    public WarplyEventBusManager(WarplyPacingEventModel pacingEvent) {
        mPacingEvent = pacingEvent;
    }

    /**
     * Stores the list reference as given; the campaign worker passes the helper's current list,
     * which may itself be null before any load.
     */
    public WarplyEventBusManager(ArrayList<Campaign> campaigns) {
        mCampaigns = campaigns;
    }

    public LoyaltySDKDynatraceEventModel getDynatraceEvent() {
        return mDynatraceEvent;
    }

    public WarplyPacingEventModel getPacingEvent() {
        return mPacingEvent;
    }

    public ArrayList<Campaign> getCampaigns() {
        return mCampaigns;
    }
}
