// Stand-in for com.androidnetworking.common.Priority (Fast Android Networking): the request
// priority, used as the priority of the thread that runs the request.
package com.androidnetworking.common;

public enum Priority {
    LOW(Thread.MIN_PRIORITY), MEDIUM(Thread.NORM_PRIORITY);

    final int threadPriority;

    Priority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
