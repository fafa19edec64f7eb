package com.minonix.pudding.task;

/**
 * A task that PollingQueryService runs again and again on the main thread.
 */
public abstract class IPollingQueryTask {

    /**
     * Milliseconds between the end of one run and the start of the next.
     */
    public abstract int getPollingQueryTimeSpace();

    /**
     * One run of the task.
     */
    public abstract void execute();

    /**
     * Key of the task in PollingQueryService (also its Message what). It depends on the class
     * only, so two instances of one task class count as the same task.
     */
    public int getClassHashCode() {
        return getClass().getName().hashCode();
    }
}
