// Stand-in for AndroidX WorkManager's OneTimeWorkRequest, written for this SDK's calls only.
package androidx.work;

/**
 * A request to run a worker class once.
 */
public final class OneTimeWorkRequest {

    private final Class<? extends Worker> workerClass;

    private OneTimeWorkRequest(Class<? extends Worker> workerClass) {
        this.workerClass = workerClass;
    }

    Class<? extends Worker> getWorkerClass() {
        return workerClass;
    }

    public static final class Builder {

        private final Class<? extends Worker> workerClass;

        public Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(workerClass);
        }
    }
}
