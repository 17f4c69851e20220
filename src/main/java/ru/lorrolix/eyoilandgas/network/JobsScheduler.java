/*
 * Runs Job requests on a shared pool of three threads, taking them from a priority queue that puts
 * higher priorities first. Each addJob enqueues one job and pulls one out, and each finished job
 * pulls the next, so priority decides order only among the jobs still waiting at a poll.
 */
package ru.lorrolix.eyoilandgas.network;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

import ru.lorrolix.eyoilandgas.utils.NetworkUtils;

public class JobsScheduler {

    private static Handler handler;

    private static Executor executor = Executors.newFixedThreadPool(3);

    public static final int PRIORITY_NORMAL = 0;
    public static final int PRIORITY_HIGH = 1;

    private static final PriorityBlockingQueue<Job> jobQueue =
            new PriorityBlockingQueue<Job>();

    private JobsScheduler() {
        // empty
    }

    public static void addJob(Job job) {
        jobQueue.add(job);
        runNextJob();
    }

    public static void clearQueue() {
        jobQueue.clear();
    }

    private static void performJob(final Job job) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // With no connection the job gets onError instead of request; in both branches the
                // thread then pulls another job, which keeps the queue draining.
                if (!NetworkUtils.hasConnection()) {
                    job.getJobDescription().onError();
                    runNextJob();
                } else {
                    job.getJobDescription().request();
                    runNextJob();
                }
            }
        });
    }

    private static void runNextJob() {
        Job nextJob = jobQueue.poll();
        if (nextJob != null) {
            performJob(nextJob);
        }
    }
}
