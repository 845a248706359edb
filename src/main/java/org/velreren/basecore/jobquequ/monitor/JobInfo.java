/*
 * Holds the name and timing figures for one job and orders jobs by wait time.
 */
package org.velreren.basecore.jobquequ.monitor;

import android.support.annotation.NonNull;

public class JobInfo implements Comparable {
    private String jobName;
    private long waitTime;
    private long executionTime;
    private long addTime;

    @Override
    public int compareTo(@NonNull Object o) {
        // Any argument that is not a JobInfo throws ClassCastException here.
        JobInfo jobInfo = (JobInfo) o;
        return compareWaitTime(jobInfo);
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    public void setExecutionTime(long excutionTime) {
        this.executionTime = excutionTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    @Override
    public String toString() {
        // addTime is stored but left out of this text.
        return "jobName='" + jobName + '\'' +
                ", waitTime=" + waitTime +
                ", excutionTime=" + executionTime;
    }

    public int compareWaitTime(@NonNull JobInfo o) {
        // Subtracting this wait from the other's gives descending order: waits of 5 and 9 yield 4,
        // so the longer wait sorts first.
        long t = o.waitTime - waitTime;
        return (int) t;
    }
}
