// Replaces the in-house com.core.sdk framework: the task executor that runs Tasks sent to its Location and informs watchers.
package com.core.sdk.task;

import android.content.Context;
import android.os.Message;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.InjectUtil;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageCenter;
import com.core.sdk.core.MessageHandListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A TaskEvent sent to {@link #LOCATION} creates the event's class (public no-arg constructor),
 * sets id, name, params and retry count, injects @Inject members, and runs doInBackground
 * on a pool of {@link #getCorePoolSize()} threads. A task whose id is still pending or running is
 * not started twice; the new event's watcher joins it. The event's watcher and every matching
 * global watcher (addWatcher) get onCreated, onStatusChanged, onProgressUpdate and then onSuccess
 * (taskId, result) / onError(taskId, e), all on the main thread.
 */
public final class TaskService {

    public static final Location LOCATION = new Location(TaskService.class.getName());

    private static final String TAG = "TaskService";
    private static final int CORE_POOL_SIZE = 3;

    private static final ConcurrentHashMap<String, Task> pollTaskMap = new ConcurrentHashMap<String, Task>();
    private static final ConcurrentHashMap<Task, IWatcherCallback> taskWatchers = new ConcurrentHashMap<Task, IWatcherCallback>();
    private static final CopyOnWriteArrayList<IWatcherCallback> watchers = new CopyOnWriteArrayList<IWatcherCallback>();
    private static final ConcurrentHashMap<IWatcherCallback, Set<String>> watcherIds = new ConcurrentHashMap<IWatcherCallback, Set<String>>();
    private static ExecutorService executor;

    private static final MessageHandListener RECEIVER = new MessageHandListener() {
        @Override
        public void executeEvent(BaseEvent event) {
            if (event instanceof TaskEvent) {
                start((TaskEvent) event);
            }
        }

        @Override
        public void executeMessage(Message msg) {
        }
    };

    static {
        MessageCenter.register(LOCATION, RECEIVER);
    }

    public static int getCorePoolSize() {
        return CORE_POOL_SIZE;
    }

    private static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(CORE_POOL_SIZE, MessageCenter.daemonThreads("task"));
        }
        return executor;
    }

    /** Watches tasks of watcher.getTaskType(); with ids (or getType()==1), only those task ids. */
    public static void addWatcher(Context context, IWatcherCallback watcher, String... taskIds) {
        if (watcher == null) {
            return;
        }
        if (!watchers.contains(watcher)) {
            watchers.add(watcher);
        }
        if (taskIds != null && taskIds.length > 0) {
            Set<String> ids = watcherIds.get(watcher);
            if (ids == null) {
                ids = java.util.Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
                watcherIds.put(watcher, ids);
            }
            for (String id : taskIds) {
                if (id != null) {
                    ids.add(id);
                }
            }
        }
    }

    public static void removeWatcher(IWatcherCallback watcher) {
        if (watcher == null) {
            return;
        }
        watchers.remove(watcher);
        watcherIds.remove(watcher);
        for (Map.Entry<Task, IWatcherCallback> e : taskWatchers.entrySet()) {
            if (e.getValue() == watcher) {
                taskWatchers.remove(e.getKey());
            }
        }
    }

    /** Pending and running tasks of that type, by task id. */
    public static ConcurrentHashMap<String, Task> getPollTaskMap(TaskType type) {
        ConcurrentHashMap<String, Task> map = new ConcurrentHashMap<String, Task>();
        for (Map.Entry<String, Task> e : pollTaskMap.entrySet()) {
            if (type == null || e.getValue().getTaskType() == type) {
                map.put(e.getKey(), e.getValue());
            }
        }
        return map;
    }

    public static boolean isExistsFromPollTaskMap(String taskId) {
        return taskId != null && pollTaskMap.containsKey(taskId);
    }

    /** Same as sending the event to LOCATION, but at once. */
    public static Task start(TaskEvent event) {
        if (event == null || event.getClazz() == null) {
            return null;
        }
        String id = event.getTaskId();
        if (id != null) {
            Task running = pollTaskMap.get(id);
            if (running != null) {
                if (event.getWatcher() != null) {
                    taskWatchers.put(running, event.getWatcher());
                }
                return running;
            }
        }
        final Task task;
        try {
            task = event.getClazz().newInstance();
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot create " + event.getClazz(), e);
            if (event.getWatcher() != null) {
                final IWatcherCallback w = event.getWatcher();
                final String tid = id;
                final Exception ex = e;
                MessageCenter.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        w.onError(tid, ex);
                    }
                });
            }
            return null;
        }
        task.setId(id != null ? id : event.getClazz().getName() + "_" + System.nanoTime());
        task.setName(event.getTaskName());
        task.setParams(event.getParams());
        task.setMaxRetryCount(event.getMaxRetryCount());
        InjectUtil.injectMembers(BaseApplication.getCoreContext(), task);
        if (event.getWatcher() != null) {
            taskWatchers.put(task, event.getWatcher());
        }
        pollTaskMap.put(task.getId(), task);
        dispatch(task, new Call() {
            @Override
            void call(IWatcherCallback w) {
                w.onCreated(task);
            }
        });
        task.setStatus(Task.Status.waiting);
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                runTask(task);
            }
        });
        return task;
    }

    private static void runTask(final Task task) {
        int attempts = 0;
        while (true) {
            task.setStatus(Task.Status.running);
            try {
                finish(task, Task.Status.success, task.doInBackground(), null);
                return;
            } catch (Throwable e) {
                if (attempts < task.getMaxRetryCount()) {
                    attempts++;
                    LogUtil.w(TAG, "task " + task.getId() + " failed, retry " + attempts + ": " + e);
                    continue;
                }
                LogUtil.e(TAG, "task " + task.getId() + " failed", e);
                finish(task, Task.Status.error, null, e);
                return;
            }
        }
    }

    private static void finish(final Task task, Task.Status status, final Object result, final Throwable error) {
        pollTaskMap.remove(task.getId(), task);
        task.setStatus(status);
        final String id = task.getId();
        Call c;
        if (status == Task.Status.success) {
            c = new Call() {
                @Override
                void call(IWatcherCallback w) {
                    w.onSuccess(id, result);
                }
            };
        } else {
            c = new Call() {
                @Override
                void call(IWatcherCallback w) {
                    w.onError(id, error);
                }
            };
        }
        dispatch(task, c);
        MessageCenter.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                taskWatchers.remove(task);
            }
        });
    }

    static void notifyProgress(Task task, final Task.Progress progress) {
        final String id = task.getId();
        dispatch(task, new Call() {
            @Override
            void call(IWatcherCallback w) {
                w.onProgressUpdate(id, progress);
            }
        });
    }

    static void notifyStatusChanged(final Task task, final Task.Status old, final Task.Status now) {
        if (task.getId() == null) {
            return;
        }
        dispatch(task, new Call() {
            @Override
            void call(IWatcherCallback w) {
                w.onStatusChanged(task.getId(), task, old, now);
            }
        });
    }

    private abstract static class Call {
        abstract void call(IWatcherCallback w);
    }

    private static List<IWatcherCallback> watchersOf(Task task) {
        List<IWatcherCallback> list = new ArrayList<IWatcherCallback>();
        IWatcherCallback own = taskWatchers.get(task);
        if (own != null && !own.isDisabled()) {
            list.add(own);
        }
        for (IWatcherCallback w : watchers) {
            if (list.contains(w)) {
                continue;
            }
            if (w.isDisabled()) {
                continue;
            }
            if (w.getTaskType() != null && w.getTaskType() != task.getTaskType()) {
                continue;
            }
            Set<String> ids = new HashSet<String>();
            Set<String> given = watcherIds.get(w);
            if (given != null) {
                ids.addAll(given);
            }
            if (w.getType() == 1 || !ids.isEmpty()) {
                List<String> own2 = w.getTaskIdList();
                if (own2 != null) {
                    ids.addAll(own2);
                }
                if (!ids.contains(task.getId())) {
                    continue;
                }
            }
            list.add(w);
        }
        return list;
    }

    private static void dispatch(final Task task, final Call call) {
        MessageCenter.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (IWatcherCallback w : watchersOf(task)) {
                    try {
                        call.call(w);
                    } catch (RuntimeException e) {
                        LogUtil.e(TAG, "watcher failed for task " + task.getId(), e);
                    }
                }
            }
        });
    }
}
