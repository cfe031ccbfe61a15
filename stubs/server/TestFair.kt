// Stand-in for the fair's server: test support that starts FairServer and points the app at it.
package com.lorrenia.app.afair.server

import android.os.Looper
import com.melvabex.mvvm_base.base.net.RetrofitUtils
import com.melvabex.mvvm_base.utils.UrlUtils
import okhttp3.Interceptor
import org.robolectric.Shadows.shadowOf

/**
 * The fair's server stand-in for Robolectric tests and the start.
 *
 * Call [setUp] at the start of each test (e.g. in `@Before`), before the app makes its first request:
 * it starts the server once per JVM (per Robolectric sandbox) on a free port, reloads the seed data and
 * forgets every user, session and upload, saves the base URL as the app's "url" and "h5url" settings
 * (UrlUtils), and once adds an interceptor through RetrofitUtils.addInterceptor that sends the weather
 * host's calls (ServiceViewModel's client from RetrofitUtils.newOkHttpClient()) to the stand-in.
 *
 * ```
 * @Before fun setUp() { TestFair.setUp() }
 * ...
 * click(R.id.mBtnSendCode); TestFair.idleUntil { TestFair.lastCode("13800000000") != null }
 * mEtCode.setText(TestFair.lastCode("13800000000"))
 * TestFair.server.review("13800000000")          // the reviewer passes a buyer certification
 * TestFair.server.clearForecast()                // no weather entry for today
 * TestFair.server.seed                           // this run's seed data, may be changed per test
 * ```
 */
object TestFair {
    val server = FairServer()
    private var mBase: String? = null
    private var mHooked = false

    /** Returns the base URL, "http://127.0.0.1:PORT/". */
    fun setUp(): String {
        val base = mBase ?: server.start(0).also { mBase = it }
        server.reset()
        UrlUtils.saveUrl(base)
        UrlUtils.saveH5Url(base.trimEnd('/'))
        if (!mHooked) {
            val port = server.baseUrl.trimEnd('/').substringAfterLast(':').toInt()
            RetrofitUtils.addInterceptor(Interceptor { chain ->
                val request = chain.request()
                if (request.url.host != WEATHER_HOST) chain.proceed(request)
                else chain.proceed(request.newBuilder()
                    .url(request.url.newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build())
            })
            mHooked = true
        }
        return base
    }

    fun lastCode(phone: String): String? = server.lastCode(phone)

    /** Runs the main looper until [done] holds (requests run on real threads), failing after [timeoutMs]. */
    fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }

    // ServiceViewModel 中天气服务的主机
    private const val WEATHER_HOST = "wis.qq.com"
}
