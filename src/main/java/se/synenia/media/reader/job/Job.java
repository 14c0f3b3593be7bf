package se.synenia.media.reader.job;

/** A piece of background work. */
public abstract class Job {

    /**
     * Does the work.
     *
     * @return whether the job should run again
     */
    public abstract boolean onRun() throws Throwable;
}
