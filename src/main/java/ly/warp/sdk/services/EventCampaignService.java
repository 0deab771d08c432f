package ly.warp.sdk.services;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.managers.WarplyEventBusManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Run once campaigns have been reloaded: tells the app's subscribers of the new campaign list.
 */
public class EventCampaignService extends Worker {

    public EventCampaignService(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        EventBus.getDefault().post(new WarplyEventBusManager(WarplyManagerHelper.getCampaignList()));
        return Result.success();
    }
}
