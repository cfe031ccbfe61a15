/*
 * Holds forecast entries as a map from string keys to Item values.
 */
package com.lorrenia.app.afair.model

data class WeatherData (
    val forecast_24h: Map<String, Item>,
)
