/*
 * Base for database jobs that report one result to a callback. execute runs doWork on the calling
 * thread. Subclasses set responseCode and responseData, then call notifySuccess or notifyFailure.
 */
package org.velreren.basecore.db;

public abstract class DbCallbackTask {

    public interface ResponseCallback {
        public static final int RESPONSE_OK = 200;
        public static final int RESPONSE_ERROR = -1;
        void onResult(int responseCode, Object responseData);
    }

    private ResponseCallback callback;
    protected int responseCode;
    protected Object responseData;

    public DbCallbackTask(ResponseCallback callBack) {
        callback = callBack;
    }

    public void execute() {
        doWork();
    }

    protected abstract void doWork();

    /**
     * result ok
     */
    public synchronized void notifySuccess() {
        if (callback != null) {
            callback.onResult(responseCode, responseData);
            // Clearing the callback makes delivery one-shot: the first notify call wins, and later
            // calls do nothing. Synchronized keeps two threads from both delivering.
            callback = null;
        }
    }

    /**
     * error happened
     */
    public synchronized void notifyFailure() {
        if (callback != null) {
            // Failure ignores any responseData already set and always reports RESPONSE_ERROR with
            // null.
            callback.onResult(-1, null);
            callback = null;
        }
    }
}
