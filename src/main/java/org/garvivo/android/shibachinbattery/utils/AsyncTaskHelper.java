package org.garvivo.android.shibachinbattery.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, one task after another.
 */
public class AsyncTaskHelper {

    public interface Task {
        /** Runs on the background thread; true lets onPostExecute run. */
        boolean doInBackground();

        /** Runs on the main thread. */
        void onPostExecute();
    }

    /**
     * One thread for the whole app: tasks never overlap and run in the order given, so a long task
     * delays all later ones.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(final Task task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // false skips onPostExecute; an exception thrown here ends the task without it
                // too.
                if (task.doInBackground()) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            task.onPostExecute();
                        }
                    });
                }
            }
        });
    }

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
