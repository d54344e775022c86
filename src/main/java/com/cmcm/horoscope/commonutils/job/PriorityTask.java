/*
 * Wraps a Runnable or Callable and gives each instance a priority, default 2, and a rising
 * sequence number from one shared counter. compareTo ranks higher priority first and, on ties, the
 * earlier-created task first, matching PriorityFutureTask so both can mix in one
 * PriorityBlockingQueue. run and call delegate to the wrapped object, doing nothing and returning
 * null when none is held.
 */
package com.cmcm.horoscope.commonutils.job;

import android.support.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityTask<T> implements Comparable<Object>, Runnable, Callable<T> {
    /**
     * Shared by all instances and only read or advanced through nextSequence.
     */
    private static final AtomicInteger SEQUENCE_COUNTER = new AtomicInteger(0);
    private int sequence = 0;
    private int priority = 2;
    private Runnable runnable;
    private Callable<T> callable;

    public PriorityTask(Runnable runnable, @JobPriority.JobPriorityAnnotation int priority) {
        this.runnable = runnable;
        this.priority = priority;
        // Set at construction, so ties are broken by creation order, not by the order of
        // submission.
        this.sequence = nextSequence();
    }

    public PriorityTask(Runnable runnable) {
        this(runnable, 2);
    }

    @Override
    public void run() {
        if (runnable != null) runnable.run();
    }

    @Override
    public T call() {
        if (callable != null) {
            try {
                return callable.call();
            } catch (Throwable throwable) {
                // Rethrows a checked exception from the callable unchanged without declaring it;
                // the return below only satisfies the compiler.
                sneakyThrow(throwable);
                return null;
            }
        }
        return null;
    }

    public int getSequence() {
        return sequence;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * A PriorityBlockingQueue places elements only on insert, so changing this on a task already
     * queued does not move it.
     */
    public void setPriority(@JobPriority.JobPriorityAnnotation int priority) {
        this.priority = priority;
    }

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

    private int nextSequence() {
        // Starts over at 0 before the counter would overflow, so the next sequence handed out is 1
        // again; sequences begin at 1.
        if (SEQUENCE_COUNTER.get() == Integer.MAX_VALUE) SEQUENCE_COUNTER.set(0);
        return SEQUENCE_COUNTER.addAndGet(1);
    }

    /**
     * The cast to an erased type parameter lets any Throwable leave as if it were unchecked.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable _t) throws T {
        throw (T) _t;
    }
}
