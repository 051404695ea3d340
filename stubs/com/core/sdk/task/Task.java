// Replaces the in-house com.core.sdk framework: a background job run by TaskService and reported to its watchers.
package com.core.sdk.task;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Subclass with a public no-argument constructor and implement doInBackground(); start it by
 * sending a TaskEvent (setClazz, setTaskId, setParams, setWatcher) to TaskService.LOCATION.
 */
public abstract class Task {

    public enum Status {
        created, waiting, running, success, error
    }

    public static class Progress implements Serializable {
        private String taskId;
        private TaskType taskType;
        private int current;
        private int total;
        private int scale;
        private String logMsg;

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public TaskType getTaskType() {
            return taskType;
        }

        public void setTaskType(TaskType taskType) {
            this.taskType = taskType;
        }

        public int getCurrent() {
            return current;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /** Percent done, 0..100. */
        public int getScale() {
            return scale;
        }

        public void setScale(int scale) {
            this.scale = scale;
        }

        public String getLogMsg() {
            return logMsg;
        }

        public void setLogMsg(String logMsg) {
            this.logMsg = logMsg;
        }
    }

    private String id;
    private String name;
    private HashMap<String, Serializable> params = new HashMap<String, Serializable>();
    private int maxRetryCount;
    private volatile Status status = Status.created;
    protected abstract Object doInBackground() throws Exception;

    /** An object that watchers may read from the task (for example the book being uploaded). */
    public Object getExtraInfo() {
        return null;
    }

    public TaskType getTaskType() {
        return TaskType.download;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HashMap<String, Serializable> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Serializable> params) {
        this.params = params == null ? new HashMap<String, Serializable>() : params;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    void setStatus(Status newStatus) {
        Status old = this.status;
        this.status = newStatus;
        if (old != newStatus) {
            TaskService.notifyStatusChanged(this, old, newStatus);
        }
    }

    /** Reports progress to the watchers (on the main thread). Call it from doInBackground. */
    public void setProgress(Progress progress) {
        if (progress != null) {
            if (progress.getTaskId() == null) {
                progress.setTaskId(id);
            }
            if (progress.getTaskType() == null) {
                progress.setTaskType(getTaskType());
            }
        }
        TaskService.notifyProgress(this, progress);
    }
}
