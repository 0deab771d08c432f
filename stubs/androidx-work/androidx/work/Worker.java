// Stand-in for AndroidX WorkManager's Worker, written for this SDK's calls only.
package androidx.work;

import android.content.Context;

/**
 * Work done synchronously by {@link #doWork()} on WorkManager's background thread.
 */
public abstract class Worker extends ListenableWorker {

    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();
}
