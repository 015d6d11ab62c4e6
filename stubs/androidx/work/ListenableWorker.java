// Stands for androidx.work.ListenableWorker (WorkManager), which Maven Central does not serve: a small
// replacement with only the members the app calls. WorkManager's part (creating a worker and calling
// startWork) is done by whoever hosts the worker, e.g. a test.
package androidx.work;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;

public abstract class ListenableWorker {
    private final Context appContext;

    /**
     * Takes only a context, while WorkManager's constructor also needs WorkerParameters.
     */
    public ListenableWorker(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    /** Starts the work; the future completes with its result. */
    public abstract ListenableFuture<Result> startWork();

    /** The outcome of a worker's run. */
    public static final class Result {
        private static final Result SUCCESS = new Result("success");

        private final String kind;

        private Result(String kind) {
            this.kind = kind;
        }

        public static Result success() {
            return SUCCESS;
        }

        @Override
        public String toString() {
            return "Result." + kind;
        }
    }
}
