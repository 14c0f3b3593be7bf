package com.velrotor.reader.base.network

/** Which way from a date the kiosk list is asked for; [direction] is the server's "bias" value. */
sealed class ApiDateDirections(val direction: String) {
    /** Issues before the date. */
    object PAST : ApiDateDirections("past")

    /** Issues after the date. */
    object FUTURE : ApiDateDirections("future")
}
