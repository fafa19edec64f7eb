/*
 * Runs queued Runnables one at a time on a single worker thread, in order of due time, with each
 * job run no earlier than its delay allows. Jobs sit in a list sorted by runAtMillis and guarded
 * by that list's monitor. enqueue and remove notify the worker when the head changes, so it
 * recomputes its wait. The worker starts on demand, exits after 30 s with no jobs, and a later
 * enqueue starts a new one. After shutdown the queue is cleared and new jobs are refused.
 */
package com.minonix.video.internal.net;

import android.os.Process;
import android.text.TextUtils;

import com.minonix.video.util.Logger;

import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class SerialExecutor implements Executor {
    private Logger logger = Logger.getLogger(SerialExecutor.class.getSimpleName());

    /**
     * runAtMillis is the wall-clock due time, fixed when the job is created.
     */
    static class Job {
        int priority = 0;
        long runAtMillis;
        Runnable task;

        public Job(Runnable task, int delay) {
            this.task = task;
            this.priority = delay;
            this.runAtMillis = System.currentTimeMillis() + delay;
        }
    }

    /**
     * Holds the Linux thread id of the worker, set when its loop starts; it stays 0 until then.
     */
    private int threadId;
    /**
     * Keeps at most one worker thread alive at a time.
     */
    private AtomicBoolean threadStarted = new AtomicBoolean(false);
    private String name = null;
    private long idleTimeoutMs = 30 * 1000L;
    private LinkedList<Job> jobs = new LinkedList<>();
    private volatile boolean shutdown = false;

    private Runnable workerLoop = new Runnable() {
        @Override
        public void run() {
            threadId = Process.myTid();

            while (true) {
                Runnable task = null;
                synchronized (jobs) {
                    if (!jobs.isEmpty()) {
                        Job job = jobs.pollFirst();
                        if (job == null || job.task == null) {
                            continue;
                        }
                        task = job.task;

                        long now = System.currentTimeMillis();
                        logger.d("get a job. " + job.runAtMillis);
                        logger.d("get a job. ts " + now);
                        // When the head is not yet due, it is put back and the thread waits for
                        // the remaining time or for a notify from enqueue or remove. It then
                        // re-reads the head, which may have changed meanwhile.
                        if(job.runAtMillis > now) { // wait
                            try {
                                jobs.addFirst(job);
                                jobs.wait(job.runAtMillis - now);
                                continue; // next loop
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // The task runs outside the lock, so enqueue and remove from other threads, or
                // from the task itself, do not block on it.
                if(task != null) {
                    task.run();
                }

                synchronized (jobs) {
                    logger.d("job queue. " + jobs.isEmpty() + " " + name);
                    // When the queue is idle, the worker waits up to 30 s for new work, and the
                    // thread ends if the queue is still empty after that.
                    if (jobs.isEmpty()) {
                        try {
                            logger.d("wait. " + name);
                            jobs.wait(idleTimeoutMs);
                            logger.d("notify.");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (jobs.isEmpty()) {
                            break; // exit loop
                        }
                    }
                }
            } // while loop

            logger.d("thread exit. " );
            // The flag is cleared before this recheck. A job enqueued after the loop broke either
            // sees false and starts a new worker itself, or is caught by the check below.
            threadStarted.set(false);

            if(!jobs.isEmpty()) {
                startWorker();
            }
        }
    };

    public SerialExecutor(String name) {
        this.name = name;
    }


    /**
     * The answer is only meaningful once a worker has run, and each new worker thread overwrites
     * the id.
     */
    public boolean isCurrentThread() {
        return Process.myTid() == this.threadId;
    }

    @Override
    public void execute(Runnable runnable) {
        enqueue(runnable, 0);
    }

    public void enqueue(Runnable runnable, int delay) {
        boolean added = false;
        synchronized (jobs) {
            do {
                if (shutdown) {
                    break;
                }

                // A runnable that is already queued, compared by identity, is not added again and
                // keeps its existing due time. For example, enqueue(r, 0) while r waits for 5 s
                // leaves r at 5 s.
                for (Job job : jobs) {
                    if(job != null && job.task == runnable) {
                        added = true;
                        break;
                    }
                }
                if (added) {
                    break;
                }
                // 按执行时间排序插入
                Job newJob = new Job(runnable, delay);
                int index = 0;
                for (Job job : jobs) {
                    // The new job goes in before the first job that is due later, so jobs with
                    // equal due times keep FIFO order. For example, due times 100 and 200 with a
                    // new job at 150 give index 1. Inserting at index 0 wakes the worker so it
                    // waits for the new, earlier head.
                    if (job != null && newJob.runAtMillis < job.runAtMillis) {
                        jobs.add(index, newJob);
                        if (index == 0) {
                            jobs.notifyAll();
                        }
                        added = true;
                        break;
                    }

                    ++ index;
                }
                if (added) {
                    break;
                }
                logger.d("add to job. " + jobs.size() + " " + name);
                jobs.addLast(newJob);
                // A single job means the list was empty before, so the worker may be waiting while
                // idle.
                if (jobs.size() == 1) {
                    jobs.notifyAll();
                }
            } while (false);
        }

        // This runs even when nothing was added, and it only starts a thread if none is running.
        startWorker();
    }

    public void remove(Runnable runnable) {
        synchronized (jobs) {
            int index = 0;

            for (Job job : jobs) {
                if (job != null && job.task == runnable) {
                    jobs.remove(job);
                    logger.d("remove. ");
                    // Removing the head changes what the worker is waiting for, so the worker is
                    // woken.
                    if (index == 0) {
                        jobs.notifyAll();
                    }
                    break;
                }
                ++index;
            }
        }
    }

    /**
     * Queued jobs are discarded without running, while a task that is already running finishes,
     * since it runs outside the lock.
     */
    public void shutdown() {
        synchronized (jobs) {
            shutdown = true;
            jobs.clear();
        }
    }

    private void startWorker() {
        // compareAndSet lets only one caller create the thread.
        if(threadStarted.compareAndSet(false, true)) {
            Thread t = new Thread(workerLoop);
            if(!TextUtils.isEmpty(name)) {
                t.setName(name);
            }
            logger.d("start thread "+ name);
            t.start();
        }
    }
}
