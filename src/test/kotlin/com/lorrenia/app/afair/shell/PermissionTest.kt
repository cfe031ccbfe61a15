/*
 * Checks MainActivity's start-up request for fine location, coarse location and phone calls,
 * answered through AndPermission's BridgeActivity. The test denies with the rationale flag set and
 * confirms the ask-again dialog. It then denies with the flag cleared and follows the settings
 * dialog to the app details screen. Finally it returns from settings and grants. The rationale
 * flags on the shadow package manager decide which dialog follows a denial, so they are set before
 * each answer.
 */
package com.lorrenia.app.afair.shell

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.main.MainActivity
import com.yanzhenjie.permission.bridge.BridgeActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J2: MainActivity asks for location and phone; a denial asks again, a permanent one sends to settings. */
@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Compared as a set below, so their order here does not matter.
     */
    private val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE)

    @Before
    fun setUp() = TestKit.setUp(grant = false)

    /** The system's permission prompt (AndPermission's BridgeActivity) answered with [result]. */
    private fun answer(main: Activity, result: Int) {
        var intent: Intent? = null
        TestFair.idleUntil {
            // Drains started intents until the bridge is found; other intents met on the way are
            // consumed.
            intent = generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == BridgeActivity::class.java.name }
            intent != null
        }
        val bridge = TestKit.launch(BridgeActivity::class.java, intent)
        val asked = shadowOf(bridge).lastRequestedPermission
        // The set comparison ignores order, so only which permissions were asked matters.
        assertEquals(perms.toSet(), asked.requestedPermissions.toSet())
        bridge.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { result })
    }

    private fun dialogShowing(text: String) =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { TestKit.texts(it.window!!.decorView).contains(text) } == true

    @Test
    fun deniedAsksAgainAndPermanentlyDeniedOpensSettings() {
        val main = TestKit.launch(MainActivity::class.java)
        val pm = shadowOf(app.packageManager)
        // 普通拒绝：系统仍会再次询问
        perms.forEach { pm.setShouldShowRequestPermissionRationale(it, true) }
        answer(main, PackageManager.PERMISSION_DENIED)
        TestFair.idleUntil { dialogShowing("重新申请") }
        // Confirming asks again, which the next answer call picks up.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvConfirm).performClick()
        // 拒绝且不再询问
        perms.forEach { pm.setShouldShowRequestPermissionRationale(it, false) }
        answer(main, PackageManager.PERMISSION_DENIED)
        TestFair.idleUntil { dialogShowing("去设置") }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvConfirm).performClick()
        // Settings is started for a result, so it is read from the activity's for-result queue,
        // not the application's.
        val settings = shadowOf(main).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        // The data URI is package: followed by the app's package name.
        assertEquals("package:" + app.packageName, settings.intent.dataString)
        // 从设置返回后再次申请；这次允许
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null)
        // Granted in the shadow application too, so later permission checks agree with the answer
        // given.
        shadowOf(app).grantPermissions(*perms)
        answer(main, PackageManager.PERMISSION_GRANTED)
        TestFair.idleUntil { true }
    }
}
