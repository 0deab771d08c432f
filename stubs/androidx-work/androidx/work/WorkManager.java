// Stand-in for AndroidX WorkManager, written for this SDK's calls only.
package androidx.work;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs enqueued work right away, one request at a time, on a background thread: the worker class
 * is built through its {@code (Context, WorkerParameters)} constructor and its doWork() is called.
 */
public final class WorkManager {

    private static WorkManager instance;

    private final Context appContext;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "WorkManager");
        thread.setDaemon(true);
        return thread;
    });

    private WorkManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorkManager(context.getApplicationContext());
        }
        return instance;
    }

    public void enqueue(OneTimeWorkRequest request) {
        Class<? extends Worker> workerClass = request.getWorkerClass();
        executor.execute(() -> {
            try {
                Worker worker = workerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(appContext, new WorkerParameters());
                worker.doWork();
            } catch (ReflectiveOperationException e) {
                Log.w("WorkManager", "Could not run " + workerClass.getName(), e);
            }
        });
    }
}
