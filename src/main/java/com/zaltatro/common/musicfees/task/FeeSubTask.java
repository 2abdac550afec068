/*
 * Runnable base for work that FeeSubTaskDispatcher runs on its background thread.
 */
package com.zaltatro.common.musicfees.task;

public abstract class FeeSubTask implements Runnable {

    @Override
    public abstract void run();
}
