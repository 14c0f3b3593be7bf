/*
 * Turns the callback-based account API into suspend functions. Each one suspends with
 * suspendCoroutine and resumes with the callback's result on success. On error it resumes with an
 * SPiDClientError carrying the ClientError's type and message, so a caller gets a thrown exception
 * rather than an error callback.
 */
package com.velrotor.reader.spid

import android.content.Context
import com.oblera.account.engine.integration.ResultCallback
import com.oblera.account.model.error.ClientError
import com.oblera.account.network.response.ProfileData
import com.oblera.account.session.Profile
import com.oblera.account.session.User
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Suspends until the profile's get call reports back, returning its ProfileData or throwing
 * SPiDClientError.
 */
suspend inline fun Profile.getData(): ProfileData {
    return suspendCoroutine { continuation ->
        get(object : ResultCallback<ProfileData> {
            override fun onSuccess(result: ProfileData) {
                continuation.resume(result)
            }

            override fun onError(error: ClientError) {
                continuation.resumeWithException(SPiDClientError(error.errorType,error.message))
            }
        }
        )
    }
}



/**
 * Resumes the last stored session via User.resumeLastSession; clientId is not passed to that call.
 */
suspend inline fun resumeSPiDSession(context: Context, clientId: String): User {
    return suspendCoroutine { continuation ->
        User.resumeLastSession(context,object : ResultCallback<User> {
            override fun onSuccess(result: User) {
                continuation.resume(result)
            }

            override fun onError(error: ClientError) {
                continuation.resumeWithException(SPiDClientError(error.errorType,error.message))
            }
        }
        )
    }
}

/**
 * Has the same body as resumeSPiDSession, minus the clientId parameter.
 */
suspend inline fun tryToRecoverLastSPiDSession(context: Context): User {
    return suspendCoroutine { continuation ->
        User.resumeLastSession(context,object : ResultCallback<User> {
            override fun onSuccess(result: User) {
                continuation.resume(result)
            }

            override fun onError(error: ClientError) {
                continuation.resumeWithException(SPiDClientError(error.errorType,error.message))
            }
        }
        )
    }

}
