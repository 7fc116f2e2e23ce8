package async;

/**
 * Work for TaskRunner: doInBackground runs on its executor, onPostExecute gets the result on the
 * main thread.
 */
public interface Task {
    Object doInBackground() throws InterruptedException;

    void onPostExecute(Object result);
}
