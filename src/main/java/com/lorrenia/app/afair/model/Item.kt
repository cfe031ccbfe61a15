/*
 * Holds one record of paired day and night fields, plus max_degree, min_degree and time. Every
 * value is an unparsed String, so any numbers must be converted by the caller.
 */
package com.lorrenia.app.afair.model

/**
 * As a data class, equals and hashCode compare all seventeen fields, including time.
 */
data class Item(
        val day_weather: String,
        val day_weather_code: String,
        val day_weather_short: String,
        val day_wind_direction: String,
        val day_wind_direction_code: String,
        val day_wind_power: String,
        val day_wind_power_code: String,
        val max_degree: String,
        val min_degree: String,
        val night_weather: String,
        val night_weather_code: String,
        val night_weather_short: String,
        val night_wind_direction: String,
        val night_wind_direction_code: String,
        val night_wind_power: String,
        val night_wind_power_code: String,
        val time: String
)
