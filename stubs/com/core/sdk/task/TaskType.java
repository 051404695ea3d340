// Replaces the in-house com.core.sdk framework: the kind of a TaskService task, used to filter watchers.
package com.core.sdk.task;

public enum TaskType {
    download,
    upload
}
