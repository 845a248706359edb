/*
 * Lazily created, process-wide singleton holding a list of JobInfo records and a job counter, with
 * a synchronized method for adding a record.
 */
package org.velreren.basecore.jobquequ.monitor;

import java.util.ArrayList;
import java.util.List;

public class JobMonitor {
    private static final boolean JOB_MONITOR = false;
    public static final String TAG = "ThreadMonitor";

    private static final int TYPE_TASK_AVG = 1;
    private static final int TYPE_TASK_WAIT_TIME = 2;
    private static final int TYPE_TASK_COUNT = 3;
    private static final int TYPE_TASK_EXCUTE_TIME = 4;
    private static final int TYPE_TASK_ADD_TIME = 5;

    private static final int JOB_STAT_COUNT = 5;

    /**
     * volatile makes sure other threads reading the field see a fully built instance under
     * double-checked locking.
     */
    private static volatile JobMonitor instance = null;

    private int jobCount;
    private List<JobInfo> jobInfos;

    private JobMonitor() {
        this.jobInfos = new ArrayList<>();
        this.jobCount = 0;
    }

    public static JobMonitor getInstance(){
        if (instance == null) {
            synchronized (JobMonitor.class) {
                // The second check stops two threads that both passed the first check from each
                // building an instance.
                if (instance == null) {
                    instance = new JobMonitor();
                }
            }
        }
        return instance;
    }

    public synchronized void addJobInfo(JobInfo jobInfo) {
    }
}
