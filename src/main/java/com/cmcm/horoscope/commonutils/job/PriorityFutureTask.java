/*
 * FutureTask that carries a priority and a sequence number so a priority queue can order it. Built
 * from a PriorityTask, it copies that task's values; otherwise it keeps priority 2 and sequence 0.
 * compareTo uses the same rules for its own type and for PriorityTask: higher priority first, then
 * lower sequence first. This lets both kinds share one queue.
 */
package com.cmcm.horoscope.commonutils.job;

import android.support.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PriorityFutureTask<V> extends FutureTask<V> implements Comparable<Object> {
    /**
     * Defaults used when the wrapped work is not a PriorityTask; 2 matches PriorityTask's default
     * priority.
     */
    private int sequence = 0;
    private int priority = 2;

    public PriorityFutureTask(@NonNull Runnable runnable, V result) {
        super(runnable, result);
        if (runnable instanceof PriorityTask) {
            PriorityTask priorityTask = ((PriorityTask) runnable);
            sequence = priorityTask.getSequence();
            priority = priorityTask.getPriority();
        }
    }

    public PriorityFutureTask(@NonNull Callable<V> callable) {
        super(callable);
        if (callable instanceof PriorityTask) {
            PriorityTask priorityTask = ((PriorityTask) callable);
            sequence = priorityTask.getSequence();
            priority = priorityTask.getPriority();
        }
    }

    @Override
    public void run() {
        super.run();
    }

    int getSequence() {
        return sequence;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Negative means this runs first: priority 8 against 2 gives 2 - 8 = -6, and equal priorities
     * with sequences 5 and 9 give 5 - 9 = -4, keeping the older task ahead; any other object
     * compares as 0.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        int res = 0;
        if (o instanceof PriorityFutureTask) {
            PriorityFutureTask other = ((PriorityFutureTask) o);
            int priority = getPriority();
            int otherPriority = other.getPriority();
            if (priority == otherPriority) {
                res = getSequence() - other.getSequence();
            } else res = otherPriority - priority;
        } else if (o instanceof PriorityTask) {
            PriorityTask other = ((PriorityTask) o);
            int priority = getPriority();
            int otherPriority = other.getPriority();
            if (priority == otherPriority) {
                res = getSequence() - other.getSequence();
            } else res = otherPriority - priority;
        }
        return res;
    }
}
