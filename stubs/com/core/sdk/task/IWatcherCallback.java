// Replaces the in-house com.core.sdk framework: a watcher of TaskService tasks; every call arrives on the main thread.
package com.core.sdk.task;

import java.util.List;

public interface IWatcherCallback<T> {

    /** The task finished; result is what its doInBackground returned. */
    void onSuccess(String taskId, T result);

    void onError(String taskId, Throwable e);

    void onProgressUpdate(String taskId, Task.Progress progress);

    void onCanceled(String taskId);

    /** 1: only the tasks whose ids are in getTaskIdList() or were given to addWatcher; otherwise every task of getTaskType(). */
    int getType();

    /** The kind of task watched; null watches every kind. */
    TaskType getTaskType();

    /** A disabled watcher gets no calls (and is dropped). */
    boolean isDisabled();

    List<String> getTaskIdList();

    void onCreated(Task task);

    void onStatusChanged(String taskId, Task task, Task.Status oldStatus, Task.Status newStatus);
}
