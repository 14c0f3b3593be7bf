package com.velrotor.reader.base.network

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** The one HTTP client of the screens that fetch without Retrofit (archive search, YouTube). */
object OkHttpFactory {

    private const val TIMEOUT_SECONDS = 30L

    /**
     * Built once on first use and shared, so all these screens reuse one connection pool. Connect
     * and read each time out after 30 s.
     */
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }
}
