/*
 * Funnels DB callback tasks to one shared worker thread. submit creates and starts that thread
 * under the lock on first use, then reuses it for every later task.
 */
package org.velreren.basecore.db;

/**
 * 处理DB 做回调的 类
 */
public class DbTaskDispatcher
{
    private static DbWorkerThread worker;
    
    private static Object lock = new Object();
    
    private static void startWorker()
    {
        synchronized (lock)
        {
            if (worker == null)
            {
                worker = new DbWorkerThread();
                worker.start();
            }
        }
    }
    
    public static void submit(DbCallbackTask task)
    {
        startWorker();
        worker.enqueue(task);
    }
    
}
