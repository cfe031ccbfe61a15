/*
 * Checks the service tab under Robolectric: the date line, the city named from a location fix and
 * the weather for it. It also checks that location updates stop with the tab, the service list,
 * and the location-permission prompts. CityGeocoder is installed as a shadow through @Config, so
 * any Geocoder the app creates answers with the address that fix stored last. A fix must therefore
 * be built just before it is delivered. Most tests start through service and read values through
 * text, which looks only inside the service fragment.
 */
package com.lorrenia.app.afair.service

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.ui.webview.WebViewActivity
import com.yanzhenjie.permission.bridge.BridgeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** J25 date, city and weather, BG-4 location updates, J26 services. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ServiceTest.CityGeocoder::class])
class ServiceTest {
    /** The device's geocoder backend: answers [address] for any fix (the app makes a new Geocoder per fix). */
    @Implements(Geocoder::class)
    class CityGeocoder {
        /**
         * Shared by every Geocoder the app creates: address is the next lookup's answer, onMain
         * records whether the latest lookup ran on the main looper's thread.
         */
        companion object { var address: Address? = null; var onMain: Boolean? = null }
        @Implementation fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> {
            onMain = Looper.myLooper() == Looper.getMainLooper()
            // Coordinates are ignored; a null address yields an empty list, i.e. no place found.
            return listOfNotNull(address)
        }
    }

    /**
     * A getter, so each use reads the LocationManager of the current test application.
     */
    private val mLm get() = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)

    /** A fix at [lat],[lng] that the geocoder names [province] [city]. */
    private fun fix(lat: Double, lng: Double, province: String, city: String?) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // Side effect: building a fix overwrites the geocoder's answer, so the city belongs to the
        // most recently built fix, whatever its coordinates.
        CityGeocoder.address = Address(Locale.CHINA).apply { adminArea = province; locality = city }
    }

    private fun service(grant: Boolean = true): MainActivity {
        TestKit.setUp(grant)
        // GPS is enabled before launch so that last-known and simulated locations on that provider
        // can reach the app.
        shadowOf(mLm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val main = TestKit.launch(MainActivity::class.java)
        main.findViewById<View>(R.id.mRbService).performClick()
        // Waits for the service list, so callers start with the tab's view created.
        TestFair.idleUntil { "交通指南" in TestKit.texts(main) }
        return main
    }

    /** What the service tab shows in [id] (the home tab holds views of the same ids). */
    private fun text(a: MainActivity, id: Int) =
        a.supportFragmentManager.findFragmentByTag("ServiceFragment")!!.requireView().findViewById<TextView>(id).text.toString()

    @Test fun today_dateCityFromLocation_andForecast() {
        // Set before service() launches, so the first city and weather come from the last known
        // location without any simulated fix.
        shadowOf(mLm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.27, 120.15, "浙江省", "杭州市"))
        val main = service()
        TestFair.idleUntil { text(main, R.id.degree).isNotEmpty() }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; minus 1 indexes the array, e.g.
        // Wednesday is 4, giving index 3, 周三.
        val week = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]
        assertEquals(SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(Date()) + " " + week, text(main, R.id.date))
        // Province and city are joined with no separator.
        assertEquals("浙江省杭州市", text(main, R.id.address))
        assertEquals("18°", text(main, R.id.degree))
        assertEquals("多云 12～24°C", text(main, R.id.day_weather))
        // Read after the degree appeared, so a lookup has run by then.
        assertEquals(false, CityGeocoder.onMain)    // the lookup may go to the network: not on the UI thread
    }

    @Test fun newFix_refreshesCityAndWeather_unlessNoForecastForToday() {
        val main = service()
        shadowOf(mLm).simulateLocation(fix(39.90, 116.40, "北京市", "北京市"))
        // Waits on the degree because it changes only after the weather call for the new city
        // answers.
        TestFair.idleUntil { text(main, R.id.degree) == "9°" }
        assertEquals("北京市北京市", text(main, R.id.address))
        assertEquals("晴 2～16°C", text(main, R.id.day_weather))
        // no entry for today: the city follows the fix, the weather stays as it was
        TestFair.server.clearForecast()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        shadowOf(mLm).simulateLocation(fix(30.27, 120.15, "浙江省", "杭州市"))
        TestFair.idleUntil { text(main, R.id.address) == "浙江省杭州市" }
        // With no visible change to wait for, this polls fifty times at 20 ms, about a second of
        // real time, so the weather answer can be posted before the unchanged values are checked.
        repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }   // the weather call answers
        assertEquals("9°", text(main, R.id.degree))
        assertEquals("晴 2～16°C", text(main, R.id.day_weather))
        // an address without a city: the province alone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        shadowOf(mLm).simulateLocation(fix(31.23, 121.47, "上海市", null))
        // Waits for any change, since the expected text has no city part to match on.
        TestFair.idleUntil { text(main, R.id.address) != "浙江省杭州市" }
        // A null locality gives the province alone, with nothing appended after it.
        assertEquals("上海市", text(main, R.id.address))
    }

    @Test fun locationUpdatesStopWhenTheTabGoes() {
        val main = service()
        // commitNow removes the fragment synchronously, so its teardown has run before the next
        // fix is sent.
        main.supportFragmentManager.run { beginTransaction().remove(findFragmentByTag("ServiceFragment")!!).commitNow() }
        shadowOf(mLm).simulateLocation(fix(39.90, 116.40, "北京市", "北京市"))
        shadowOf(Looper.getMainLooper()).idle()
        // No listener may stay registered once the tab is gone, even after a fix arrives.
        assertTrue(shadowOf(mLm).locationUpdateListeners.isEmpty())
    }

    @Test fun services_listed_itemOpensItsPageTitledWithItsName() {
        val main = service()
        assertTrue(TestKit.texts(main).containsAll(listOf("交通指南", "地铁、公交与自驾路线", "住宿推荐", "观展须知")))
        TestKit.row(main, "住宿推荐").performClick()
        val page = TestKit.next(main)
        // The item's page address is built from the server's base URL plus a path naming the item.
        assertEquals("${TestFair.server.baseUrl}nb/pages?pos=hotel", page.intent.getStringExtra(WebViewActivity.URL))
        assertTrue("住宿推荐" in TestKit.texts(page))
    }

    /** Answers AndPermission's next system prompt with a denial ([ask] = the system would still ask again); the permissions asked. */
    private fun deny(from: Activity, ask: Boolean): List<String> {
        var prompt: Intent? = null
        TestFair.idleUntil {
            // Drains started intents until the bridge appears; any other intents met on the way
            // are consumed and lost.
            prompt = generateSequence { shadowOf(from).nextStartedActivity }
                .firstOrNull { it.component?.className == BridgeActivity::class.java.name }
            prompt != null
        }
        val bridge = TestKit.launch(BridgeActivity::class.java, prompt)
        val req = shadowOf(bridge).lastRequestedPermission
        // The rationale flag decides how a denial is read: true means the system would ask again,
        // false means it won't.
        req.requestedPermissions.forEach { shadowOf(from.packageManager).setShouldShowRequestPermissionRationale(it, ask) }
        // Every requested permission is answered as denied, one result per permission.
        bridge.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        return req.requestedPermissions.toList()
    }

    /** The permission dialog now showing, once it shows [button]. */
    private fun dialog(button: String) = TestFair.idleUntil {
        // Requires both showing and the button text, since the latest dialog may still be an
        // earlier one without that button.
        ShadowDialog.getLatestDialog()?.isShowing == true && button in TestKit.texts(ShadowDialog.getLatestDialog().window!!.decorView)
    }.let { ShadowDialog.getLatestDialog() }

    @Test fun locationDenied_asksAgain_thenSendsToSettings() {
        TestKit.setUp(grant = false)
        val main = TestKit.launch(MainActivity::class.java)
        deny(main, ask = true)          // MainActivity's own start-up request (J2): its dialog is left
        // Cancelling the start-up dialog clears the way, so the next prompt seen is the service
        // tab's own.
        dialog("重新申请").findViewById<View>(R.id.mTvCancel).performClick()
        main.findViewById<View>(R.id.mRbService).performClick()
        val location = listOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
        // The tab asks for fine and coarse location, in that order.
        assertEquals(location, deny(main, ask = true))
        dialog("重新申请").findViewById<View>(R.id.mTvConfirm).performClick()
        assertEquals(location, deny(main, ask = false))     // "don't ask again"
        dialog("去设置").findViewById<View>(R.id.mTvConfirm).performClick()
        // The permanent-denial dialog's confirm opens the app details settings screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, TestKit.nextStarted().action)
        // Without the permission no city is shown.
        assertEquals("", text(main, R.id.address))
    }
}
