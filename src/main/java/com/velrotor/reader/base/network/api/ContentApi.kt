package com.velrotor.reader.base.network.api

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The content server's issue endpoints (relative to the base URL `R.string.url_base`), answered as
 * raw bodies that the old layer's parsers read (KioskContentParser, Provisional(JSONObject),
 * CatalogXmlParser). The stand-in: stubs/java/com/velrotor/stubs/server/Catalog.java.
 */
interface ContentApi {

    /**
     * The kiosk list (XML `<items><item>`), newest first. date: yyyy-MM-dd, "today", "tomorrow" or a
     * catalog number; bias: "past", "future" or "" (that day and before); rows: at most so many;
     * offset: how many of that day's issues to skip in a direction.
     */
    @GET("kiosk")
    fun getKiosk(
        @Query("customer") customer: String,
        @Query("folder") folder: String,
        @Query("date") date: String,
        @Query("bias") bias: String,
        @Query("rows") rows: Int?,
        @Query("offset") offset: Int?,
        @Query("udid") udid: String?,
        @Query("email") email: String?,
        @Query("password") password: String?,
        @Query("subscription") subscription: String?
    ): Single<ResponseBody>

    /** One issue (JSON, as Provisional(JSONObject) reads it). */
    @GET("item")
    fun getItem(@Query("customer") customer: String, @Query("catalog") catalog: Int): Single<ResponseBody>

    /** The demo (free) issues: JSON `{"items": [issue JSON]}`. */
    @GET("demo")
    fun getDemo(@Query("customer") customer: String): Single<ResponseBody>

    /** The content XML (`paper`: articles, sections, categories ...), as CatalogXmlParser reads it. */
    @GET("content")
    fun getContent(
        @Query("customer") customer: String,
        @Query("catalog") catalog: Int,
        @Query("udid") udid: String?
    ): Single<ResponseBody>
}
