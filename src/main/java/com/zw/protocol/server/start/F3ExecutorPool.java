/*
 * Runs background tasks on a thread pool and keeps a name-and-status record for each task
 * submitted through executeRunnable until that task finishes. The record is keyed by the Runnable
 * itself. It is added before execution and removed in afterExecute, so getExecutors lists the
 * tasks that are still queued or running.
 */
package com.zw.protocol.server.start;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * F3ExecutorPool 线程池
 * 用于执行后台任务以及任务的状态管理
 */
public class F3ExecutorPool extends ThreadPoolExecutor {

    private final Map<Runnable, ExecutorStatus> runnableMap = new ConcurrentHashMap<>();

    public F3ExecutorPool(int corePoolSize, int maximumPoolSize, int keepAliveTime, int queueCapacity) {
        // Keep-alive is counted in seconds, and the queue is bounded by queueCapacity, so threads
        // beyond the core count start only after the queue is full.
        super(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, new LinkedBlockingQueue<>(queueCapacity));
    }

    public void executeRunnable(String name, Runnable r) {
        // The record is stored before execute so that it exists before a worker can finish the
        // task; submitting the same Runnable twice shares one entry, which the first completion
        // removes.
        runnableMap.put(r, new ExecutorStatus(name, "alive", null));
        this.execute(r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        runnableMap.remove(r);
    }

    public Collection<ExecutorStatus> getExecutors() {
        // Returns a live view of the map values, not a copy.
        return runnableMap.values();
    }

    private static class ExecutorStatus {
        private String name;
        private String status;
        private String throwable;

        public ExecutorStatus(String name, String status, String throwable) {
            this.name = name;
            this.status = status;
            this.throwable = throwable;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getThrowable() {
            return throwable;
        }

        public void setThrowable(String throwable) {
            this.throwable = throwable;
        }
    }
}
