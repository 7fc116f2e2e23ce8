package async;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared executor for the app's background work.
 */
public class TaskRunner {

    public static final TaskRunner instance = new TaskRunner();

    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final Logger logger = new Logger();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TaskRunner getInstance() {
        return instance;
    }

    /**
     * Runs the task's background part on the executor and hands its result to onPostExecute on
     * the main thread; an interrupted task hands on null.
     */
    public static void submit(final Task task) {
        final TaskRunner runner = getInstance();
        runner.executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = task.doInBackground();
                } catch (InterruptedException e) {
                    result = null;
                }
                final Object finalResult = result;
                runner.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute(finalResult);
                    }
                });
            }
        });
    }

    public static class Logger {
        public void log(String message) {
            Log.d("TaskRunner", message);
        }
    }
}
