package com.velrotor.reader.base.network.api

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path

/** Files the content server keeps as they are (feeds), relative to the base URL `R.string.url_base`. */
interface CacheApi {

    /** A podcast feed (RSS), e.g. directory "podcasts", filename "morning.xml". */
    @GET("{directory}/{filename}")
    fun getPodcastFeed(
        @Path(value = "directory", encoded = true) directory: String,
        @Path("filename") filename: String
    ): Single<ResponseBody>
}
