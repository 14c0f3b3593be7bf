package com.velrotor.reader.thread;

/**
 * Work run on its own thread that can be asked to end early: {@link #terminate()} makes {@link #run()} stop
 * at its next check (screens end theirs when they pause).
 */
public interface RunnableWithTerminate extends Runnable {

    /**
     * Called from another thread than run(); the work ends at its next check, not at once.
     */
    void terminate();
}
