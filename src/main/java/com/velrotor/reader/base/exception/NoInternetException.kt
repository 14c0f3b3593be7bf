package com.velrotor.reader.base.exception

import java.io.IOException

/** Thrown when an action needs the network and the device has none. */
class NoInternetException(message: String = "No network connection") : IOException(message)
