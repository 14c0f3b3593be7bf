package se.synenia.media.reader.time;

/** The clock the app reads its time from. */
public class TimeManager {

    /** Seconds since 1970-01-01 UTC. */
    public long getCurrentUnixTimestamp() {
        // Integer division drops the milliseconds: 1999 ms gives 1.
        return System.currentTimeMillis() / 1000L;
    }
}
