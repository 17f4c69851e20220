/*
 * Wraps a request and its error fallback with an integer priority so that a PriorityBlockingQueue
 * can order jobs.
 */
package ru.lorrolix.eyoilandgas.network;

import java.util.concurrent.atomic.AtomicInteger;

public class Job implements Comparable<Job> {

    public interface JobDescription<T> {
        void request();

        void onError();
    }

    private final AtomicInteger priority;
    private final JobDescription jobDescription;


    public Job(int priority, JobDescription jobDescription) {
        this.priority = new AtomicInteger(priority);
        this.jobDescription = jobDescription;
    }

    public JobDescription getJobDescription() {
        return jobDescription;
    }

    /**
     * Higher priority sorts first: priority 1 against 0 returns -1, so PRIORITY_HIGH jobs leave
     * the queue before PRIORITY_NORMAL ones; equal priorities return 0 and have no set order.
     */
    @Override
    public int compareTo(Job other) {
        int left = this.priority.get();
        int right = other.priority.get();
        return left == right ?
                0 :
                left > right ?
                        -1 :
                        1;
    }
}
