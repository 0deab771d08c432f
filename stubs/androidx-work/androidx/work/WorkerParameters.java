// Stand-in for AndroidX WorkManager's WorkerParameters, written for this SDK's calls only.
package androidx.work;

/**
 * Parameters handed to a worker's constructor; WorkManager creates them, and they carry nothing here.
 */
public final class WorkerParameters {

    WorkerParameters() {
    }
}
