/*
 * Builds the app's HTTP client and the Retrofit APIs of the content server. One OkHttpClient with
 * 30-second timeouts feeds a single Retrofit builder with Moshi conversion and RxJava 2 call
 * adapting. Each API provider builds its own Retrofit from that builder and creates its interface.
 * The base URL is read from url_base each time the builder or an API is made.
 */
package com.velrotor.reader.base.di

import com.squareup.moshi.Moshi
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.preferences.AppPrefs
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The HTTP client and the Retrofit APIs of the content server, whose base URL is the string
 * resource `url_base`.
 */
@Module
class CoreNetworkModule {

    /**
     * Connect, read and write each stop after TIMEOUT_SECONDS, which is 30 s.
     */
    @Provides
    @AppScope
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()

    /** A Retrofit builder on the content server's base URL, reading JSON with Moshi and answering with Rx. */
    @Provides
    @AppScope
    fun provideRetrofitBase(
        okHttpClient: OkHttpClient,
        appResources: AppResources,
        moshiBuilder: Moshi.Builder,
        appPrefs: AppPrefs
    ): Retrofit.Builder = Retrofit.Builder()
        .baseUrl(baseUrl(appResources))
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshiBuilder.build()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

    /**
     * Retrofit.create turns ContentApi's annotated methods into HTTP calls, and CacheApi and
     * AuthenticateApi below work the same way.
     */
    @Provides
    @AppScope
    fun provideContentApi(retrofitBuilder: Retrofit.Builder, appResources: AppResources): ContentApi =
        build(retrofitBuilder, appResources).create(ContentApi::class.java)

    @Provides
    @AppScope
    fun provideCacheApi(retrofitBuilder: Retrofit.Builder, appResources: AppResources): CacheApi =
        build(retrofitBuilder, appResources).create(CacheApi::class.java)

    @Provides
    @AppScope
    fun provideAuthenticateApi(retrofitBuilder: Retrofit.Builder, appResources: AppResources): AuthenticateApi =
        build(retrofitBuilder, appResources).create(AuthenticateApi::class.java)

    /**
     * Sets the URL on the shared builder itself, not on a copy. It then builds a Retrofit with the
     * client, converter and call adapter already on that builder.
     */
    private fun build(retrofitBuilder: Retrofit.Builder, appResources: AppResources): Retrofit =
        retrofitBuilder.baseUrl(baseUrl(appResources)).build()

    /** The base URL, ending with the slash that Retrofit asks for. */
    private fun baseUrl(appResources: AppResources): String {
        val url = appResources.getString(R.string.url_base)
        // A url_base of host/api becomes host/api/, and one that already ends in a slash is kept
        // as it is.
        return if (url.endsWith("/")) url else "$url/"
    }

    companion object {
        /**
         * A Long, so it fits OkHttp's timeout(Long, TimeUnit) calls.
         */
        private const val TIMEOUT_SECONDS = 30L
    }
}
