/*
 * Event describing why network access failed, carrying a single immutable cause. The constructor
 * is private, so instances come only from the three factories: one infers the cause through
 * autoDetermineNoInternetCause, the others fix NO_INTERNET or UNREACHABLE_SERVER.
 */
package se.synenia.media.reader.event.net;

public class NoInternetConnectionEvent {

    public final NoInternetCause cause;

    private NoInternetConnectionEvent(NoInternetCause cause) {
        this.cause = cause;
    }

    public static NoInternetConnectionEvent autoDetermineCause() {
        // The cause is computed when the event is created, so separate calls can produce different
        // causes.
        return new NoInternetConnectionEvent(NoInternetCauseUtilKt.autoDetermineNoInternetCause());
    }

    public static NoInternetConnectionEvent noInternet() {
        return new NoInternetConnectionEvent(NoInternetCause.NO_INTERNET);
    }

    public static NoInternetConnectionEvent unreachableServer() {
        return new NoInternetConnectionEvent(NoInternetCause.UNREACHABLE_SERVER);
    }
}
