package com.velrotor.reader.base.authenticate

import java.io.IOException

/**
 * The server refused access (to an issue, or the saved credentials). [message] is the server's text
 * for the reader, [reason] its code ("login_required", "wrong_credentials", ...), when it sent them.
 */
class AuthenticationException @JvmOverloads constructor(
    message: String?,
    val reason: String? = null
) : IOException(message)
