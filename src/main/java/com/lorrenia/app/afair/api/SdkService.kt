/*
 * Retrofit interface for a weather query by source, type, province and city, which returns the raw
 * Weather body.
 */
package com.lorrenia.app.afair.api

import com.lorrenia.app.afair.model.Weather

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface SdkService {

    /**
     * Because the path starts with "/", Retrofit resolves it against the base URL's host and drops
     * any path in the base URL.
     */
    @GET("/weather/common")
    fun getWeather(
        @Query("source") source: String,
        @Query("weather_type") weather_type: String,
        @Query("province") province: String,
        @Query("city") city: String
    ): Observable<Weather>
}
