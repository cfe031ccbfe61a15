// Stand-in for the fair's server: one small HTTP server on 127.0.0.1 that serves the fair's mobile API
// (FairApi), the Aliyun OSS upload store (OssStore), the weather service (WeatherApi), the H5 pages and
// placeholder images, from the seed data in stubs/server/data.json. Compiled with the tests and the
// start, never into the app. JDK HttpServer + Gson only.
package com.lorrenia.app.afair.server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * The fair's server stand-in. [start] binds 127.0.0.1 on the given port (0 = a free one) and returns the
 * base URL ("http://127.0.0.1:PORT/"). In the seed file "{base}" stands for the base URL without its
 * slash, so images, H5 links and uploads all point back here.
 */
class FairServer(private val mDataFile: File = File(System.getProperty("basedir") ?: ".", "stubs/server/data.json")) {
    private var mHttp: HttpServer? = null
    private val mImages = HashMap<String, ByteArray>()
    lateinit var baseUrl: String
        private set

    /** This run's seed data; tests may change it (e.g. the app version), [reset] reloads it. */
    lateinit var seed: JsonObject
        private set
    val api = FairApi(this)
    val oss = OssStore(this)
    val weather = WeatherApi(this)

    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "fair-server").apply { isDaemon = true } }
        http.createContext("/") { serve(it) }
        // 在守护线程里启动，分发线程随之为守护线程，JVM 结束时不必先 stop()
        Thread { http.start() }.apply { isDaemon = true; start(); join() }
        mHttp = http
        baseUrl = "http://127.0.0.1:${http.address.port}/"
        reset()
        log("started on $baseUrl")
        return baseUrl
    }

    fun stop() {
        mHttp?.stop(0)
        mHttp = null
    }

    /** Reloads the seed data and forgets every user, session, code and upload. */
    @Synchronized
    fun reset() {
        val text = mDataFile.readText().replace("{base}", baseUrl.trimEnd('/'))
        seed = JsonParser().parse(text).asJsonObject
        api.reset()
        oss.reset()
    }

    /** The last SMS code made for [phone] (the stand-in prints it instead of sending an SMS). */
    @Synchronized
    fun lastCode(phone: String): String? = api.lastCode(phone)

    /** Reviews the buyer certification [phone] submitted; returns the new state (2 rejected, 3 passed). */
    @Synchronized
    fun review(phone: String): Int = api.review(phone)

    /** Empties the weather forecast, so no city has an entry for today. */
    @Synchronized
    fun clearForecast() = seed.add("weather", com.google.gson.JsonArray())

    /** Moves everything [phone] has viewed so far [days] days back, as if seen on an earlier day. */
    @Synchronized
    fun backdate(phone: String, days: Int) = api.backdate(phone, days)

    fun log(msg: String) = println("[FairServer] $msg")

    private fun serve(ex: HttpExchange) {
        try {
            val req = Req(ex)
            val path = ex.requestURI.path
            synchronized(this) {
                when {
                    path.startsWith("/api/mobile/") -> api.handle(req, path.removePrefix("/api/mobile/"))
                    path == "/weather/common" -> weather.handle(req)
                    path.startsWith("/img/") -> req.reply(200, "image/png", image(path))
                    path.startsWith("/nb/") -> req.reply(200, "text/html; charset=utf-8", page(req, path).toByteArray())
                    else -> oss.handle(req, path)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { Req(ex).reply(500, "text/plain", (e.message ?: "error").toByteArray()) }
        } finally {
            ex.close()
        }
    }

    // 占位图：每个名字一种纯色
    private fun image(path: String): ByteArray = mImages.getOrPut(path) {
        val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        img.setRGB(0, 0, 96, 96, IntArray(96 * 96) { path.hashCode() and 0xFFFFFF }, 0, 96)
        ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    // H5 页面：标题取自新闻或服务页，正文只是占位
    private fun page(req: Req, path: String): String {
        val id = path.substringAfterLast('/')
        val title = when {
            path.startsWith("/nb/news/") -> api.items("news").firstOrNull { it.str("id") == id }?.str("name")
            path == "/nb/pages" -> api.items("staticPages").firstOrNull { it.str("key") == req.query["pos"] }?.str("name")
            else -> null
        } ?: "农博会"
        return "<html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1></body></html>"
    }
}

/** One request: method, decoded query, body, cookies, and the reply helpers. */
class Req(val ex: HttpExchange) {
    val method: String = ex.requestMethod
    val query: Map<String, String> = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
    val body: ByteArray by lazy { ex.requestBody.readBytes() }

    fun json(): JsonObject = runCatching { JsonParser().parse(String(body, Charsets.UTF_8)).asJsonObject }
        .getOrNull() ?: JsonObject()

    /** The app sends each saved Set-Cookie line back whole, one Cookie header each. */
    fun cookie(name: String): String? = (ex.requestHeaders["Cookie"] ?: emptyList<String>())
        .flatMap { it.split(';') }.map { it.trim() }
        .firstOrNull { it.startsWith("$name=") }?.substringAfter('=')

    fun reply(status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    fun reply(json: JsonElement) = reply(200, "application/json; charset=utf-8", json.toString().toByteArray())
}

fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
