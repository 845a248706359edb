/*
 * Sorts jobs into two PriorityJobSet instances by comparing each job's delay deadline with
 * System.nanoTime(): S0 holds jobs already runnable and S1 holds delayed ones. Counting ready jobs
 * needs a timestamp, because S1 entries become ready only as time passes.
 */
package org.velreren.basecore.jobquequ;

import java.util.Collection;
import java.util.Comparator;

public class TimeAwarePriorityQueue extends MergedQueue {

    public TimeAwarePriorityQueue(int initialCapacity, Comparator<JobHolder> comparator) {
        super(initialCapacity, comparator, new SimpleJobSet(comparator));
    }

    // Jobs whose delay has already passed go to S0, delayed ones to S1
    @Override
    protected SetId decideQueue(JobHolder holder) {
        if (holder.getDelayUntilNs() <= System.nanoTime()) {
            return SetId.S0;
        }
        return SetId.S1;
    }

    @Override
    protected JobSet createQueue(SetId setId, int initialCapacity, Comparator<JobHolder> comparator) {
        if(setId == SetId.S0) {
            return new PriorityJobSet(comparator);
        } else {
            return new PriorityJobSet(new JobComparator(comparator));
        }
    }

    @Override
    public JobCount countReadyJobsAt(long now, Collection<String> excludeGroup) {
        // Every job in S0 counts as ready, while S1 jobs count only if ready at now; both counts
        // skip the excluded groups before merging.
        return super.countInSet(SetId.S0, excludeGroup).mergeWith(super.countReadyInSet(SetId.S1, now, excludeGroup));
    }

    @Override
    public JobCount countReadyJobs(Collection<String> excludeGroup) {
        // Without a time S1 cannot be judged, so callers must use countReadyJobsAt.
        throw new UnsupportedOperationException("cannot call time aware priority queue's count ready jobs w/o providing a time");
    }
}
