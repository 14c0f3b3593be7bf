package se.synenia.media.reader.event.net

import se.synenia.media.reader.utils.ConnectivityUtils

/** No connection at all, or a connection on which the server did not answer. */
fun autoDetermineNoInternetCause(): NoInternetCause =
    if (ConnectivityUtils.isConnectedToInternet()) NoInternetCause.UNREACHABLE_SERVER else NoInternetCause.NO_INTERNET
