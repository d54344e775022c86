/*
 * Runs queued HttpMsg requests on two lazily started worker threads, highest priority first.
 * enqueue assigns an id, records the message in pendingMsgs, adds it to the priority queue and
 * wakes one waiting worker, all under lock, which the workers also hold while taking messages.
 * Each worker calls the listener's onStart, tries HttpRequestExecutor.execute up to retryCount + 1
 * times, then calls onComplete and, if the last try threw HttpException, onError. cancelAll
 * empties the queue and flags the messages in progress; shutdown also ends the worker loops and
 * drops the singleton.
 */
package com.drarivik.browser.http;

import android.util.SparseArray;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * HTTP 请求管理类
 *
 */
public class HttpManager {
    private final static int MAX_THREADS = 2;
    private static volatile HttpManager instance = null;
    /**
     * Static counter starting at 1000; it advances only inside enqueue while lock is held, so ids
     * are unique within the process.
     */
    private static int nextMsgId = 1000;
    /**
     * Numbers the worker thread names, e.g. the first two are Worker-0 and Worker-1.
     */
    private static int threadCount = 0;
    private boolean running = true;
    private HttpWorker[] workers = new HttpWorker[MAX_THREADS];
    private HttpRequestExecutor executor = null;
    private boolean started = false;
    /**
     * Orders by descending priority: with priorities 5 and 0 queued, 5 is polled first; equal
     * priorities come out in no defined order.
     */
    private PriorityQueue<HttpMsg> queue = new PriorityQueue<HttpMsg>(11, new Comparator() {
        public int compare(Object lhs, Object rhs) {
            return compareByPriority((HttpMsg) lhs, (HttpMsg) rhs);
        }

        public int compareByPriority(HttpMsg lhs, HttpMsg rhs) {
            return lhs.getPriority() > rhs.getPriority() ? -1 : (lhs.getPriority() < rhs.getPriority() ? 1 : 0);
        }
    });

    /**
     * Holds, by id, only the messages still waiting in the queue; a worker removes the entry when
     * it takes the message.
     */
    private SparseArray<HttpMsg> pendingMsgs = new SparseArray<HttpMsg>();
    private Object lock = new Object();

    private HttpManager() {
    }

    /**
     * 获取 HTTPManager 实例对象
     * 线程安全
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    private void startWorkers() {
        synchronized (lock) {
            // The started flag makes the two workers get created only once; enqueue calls this
            // while already holding lock, which is reentrant.
            if (!started) {
                started = true;
                for (int i = 0; i < workers.length; i++) {
                    workers[i] = new HttpWorker();
                    workers[i].start();
                }
            }
        }
    }

    /**
     * 关闭 HTTP 管理类，释放资源。
     */
    public void shutdown() {
        // Clearing instance makes the next getInstance build a fresh manager; running must be
        // false before cancelAll's notifyAll so that waiting workers wake, see it and return,
        // while a worker mid-request finishes that message first.
        instance = null;
        this.running = false;
        cancelAll();
        this.workers = null;
    }

    /**
     * 进入请求队列，返回请求 ID
     */
    public int enqueue(HttpMsg msg) {
        synchronized (lock) {
            startWorkers();

            int msgId = nextMsgId++;
            msg.setId(msgId);
            pendingMsgs.put(msgId, msg);
            queue.add(msg);
            // notify wakes a single waiting worker, which is enough because one message was added.
            lock.notify();
            return msgId;
        }
    }

    /**
     *   取消所有请求
     */
    public void cancelAll() {
        synchronized (lock) {
            pendingMsgs.clear();
            queue.clear();
            if (started && workers != null) {
                for (int i = 0; i < workers.length; i++) {
                    if (workers[i] != null) {
                        if (workers[i].currentMsg != null) {
                            // Only the flag on the message being run is set; the worker loop
                            // itself never reads it.
                            workers[i].currentMsg.setCancelled(true);
                        }
                    }
                }
            }
            // Wakes every waiting worker; with the queue now empty they wait again unless running
            // is false.
            lock.notifyAll();
        }
    }

    private class HttpWorker extends Thread {
        private HttpMsg currentMsg = null;

        public HttpWorker() {
            super("HttpManager.Worker-" + threadCount++);
        }

        public void run() {

            while (running) {
                HttpMsg msg = null;

                synchronized (lock) {
                    // The queue is rechecked after each wake because another worker may already
                    // have taken the message; an interrupt is printed and the wait resumes.
                    while (true) {
                        if (!queue.isEmpty()) {
                            msg = queue.poll();
                            pendingMsgs.remove(msg.getId());
                            currentMsg = msg;
                            break;
                        }
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!running) {
                            return;
                        }
                    }
                }

                if (msg.getListener() != null) {
                    msg.getListener().onStart();
                }

                HttpException ex = null;
                // The bound is inclusive, so retryCount 2 gives up to three attempts; ex is reset
                // on success, so onError fires only when the final attempt threw.
                for (int i = 0; i <= msg.getRetryCount(); i++) {
                    try {
                        // One executor is created lazily and then shared by both workers.
                        if (executor == null) {
                            executor = new HttpRequestExecutor();
                        }
                        executor.execute(msg);
                        ex = null;
                        break;
                    } catch (HttpException e) {
                        ex = e;
                    }
                }

                // onComplete always precedes onError for a failed message.
                if (msg.getListener() != null) {
                    msg.getListener().onComplete();
                }

                if (ex != null) {
                    HttpMsg.HttpMsgListener listener = msg.getListener();
                    if (listener != null) {
                        listener.onError(ex);
                    }
                }

                currentMsg = null;
            }
        }
    }
}
