package com.velrotor.reader.base.authenticate

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The content server's login check (relative to the base URL `R.string.url_base`): JSON
 * `{access_granted, reason, message}` (stand-in: stubs/java/com/velrotor/stubs/server/Access.java).
 */
interface AuthenticateApi {

    /**
     * Retrofit URL-encodes each value. A value passed in already encoded would be encoded twice.
     */
    @GET("validate")
    fun validateUser(
        @Query("customer") customer: String,
        @Query("email") email: String,
        @Query("password") password: String,
        @Query("subscription") subscription: String,
        @Query("platform") platform: String
    ): Single<ResponseBody>
}
