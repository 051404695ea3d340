// Replaces the in-house com.core.sdk framework: the bus event that asks TaskService to create and run a Task.
package com.core.sdk.task;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;

import java.io.Serializable;
import java.util.HashMap;

public class TaskEvent extends BaseEvent {

    private String taskId;
    private String taskName;
    private Class<? extends Task> clazz;
    private int operatorFlags;
    private HashMap<String, Serializable> params;
    private int maxRetryCount;
    private IWatcherCallback watcher;

    public TaskEvent(Location to) {
        super(to);
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public Class<? extends Task> getClazz() {
        return clazz;
    }

    public void setClazz(Class<? extends Task> clazz) {
        this.clazz = clazz;
    }

    public int getOperatorFlags() {
        return operatorFlags;
    }

    public void setOperatorFlags(int operatorFlags) {
        this.operatorFlags = operatorFlags;
    }

    /** No task reads these flags. */
    public void setTaskFlags(int taskFlags) {
    }

    public HashMap<String, Serializable> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Serializable> params) {
        this.params = params;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public IWatcherCallback getWatcher() {
        return watcher;
    }

    public void setWatcher(IWatcherCallback watcher) {
        this.watcher = watcher;
    }
}
