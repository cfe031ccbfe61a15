/*
 * Wraps a weather payload together with a status code and message.
 */
package com.lorrenia.app.afair.model

data class Weather (
    val data: WeatherData,
    val message: String,
    val status: Int
)
