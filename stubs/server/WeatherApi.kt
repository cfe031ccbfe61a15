// Stand-in for the fair's server: the weather service the app's SdkService calls (GET /weather/common),
// answering the seeded forecast of the province and city asked, as Weather / WeatherData / Item read it.
package com.lorrenia.app.afair.server

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class WeatherApi(private val server: FairServer) {

    /**
     * The seeded days are laid onto the calendar from today on ("0" today, "1" tomorrow, ...), so the
     * app's lookup by today's date finds the first. An unknown place gets an empty forecast.
     */
    fun handle(req: Req) {
        val province = req.query["province"]
        val city = req.query["city"]
        val answer = JsonObject()
        if (province.isNullOrEmpty() || city.isNullOrEmpty()) {
            answer.addProperty("status", 400)
            answer.addProperty("message", "province and city are required")
            return req.reply(answer)
        }
        val place = server.api.items("weather").firstOrNull { same(it.str("province"), province) && same(it.str("city"), city) }
        val forecast = JsonObject()
        val day = Calendar.getInstance()
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        place?.getAsJsonArray("forecast")?.forEachIndexed { i, item ->
            forecast.add(i.toString(), item.asJsonObject.deepCopy().apply { addProperty("time", format.format(day.time)) })
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
        answer.add("data", JsonObject().apply { add("forecast_24h", forecast) })
        answer.addProperty("message", "OK")
        answer.addProperty("status", 200)
        req.reply(answer)
    }

    // "浙江省" 与 "浙江"、"杭州市" 与 "杭州" 视为同一地名
    private fun same(a: String?, b: String) = a != null && a.removeSuffix("省").removeSuffix("市") == b.removeSuffix("省").removeSuffix("市")
}
