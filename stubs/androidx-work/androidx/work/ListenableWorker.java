// Stand-in for AndroidX WorkManager's ListenableWorker, written for this SDK's calls only.
package androidx.work;

import android.content.Context;

/**
 * Base of a unit of background work: keeps the context it was built with.
 */
public abstract class ListenableWorker {

    private final Context appContext;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    /**
     * The outcome of a piece of work.
     */
    public static final class Result {

        private static final Result SUCCESS = new Result();
        private static final Result FAILURE = new Result();

        private Result() {
        }

        public static Result success() {
            return SUCCESS;
        }

        public static Result failure() {
            return FAILURE;
        }
    }
}
