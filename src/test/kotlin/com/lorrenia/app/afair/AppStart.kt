package com.lorrenia.app.afair

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.lorrenia.app.afair.server.TestFair
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start: Robolectric plays the host that Android is on a phone. It has already created the
 * application from the manifest (AFairApplication); this starts the server stand-in, points the URL
 * settings at it, grants the manifest's permissions as an install with `adb install -g` does, sends
 * the launcher intent, lets the main looper run past the splash, then prints
 * what the screen shows and saves target/start.png. It taps nothing.
 *
 *     mvn -q test -Dtest=AppStart -Dredirect.test.output=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The server must be up before the launcher activity sends its first requests.
        println("server stand-in: " + TestFair.setUp())
        // installed like `adb install -g`: the runtime permissions the manifest asks for are granted
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*info.requestedPermissions!!)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        var activity: Activity = Robolectric.buildActivity(
            Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        // the host follows each activity the app starts, for a few seconds of the app's time
        repeat(5) {
            // Each pass moves the main looper's clock one second, so delayed starts fire. Five
            // passes cap the wait at five seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // nextStartedActivity consumes the recorded intent, so each start is followed only
            // once.
            val next = shadowOf(activity).nextStartedActivity
            if (next?.component != null) {
                @Suppress("UNCHECKED_CAST")
                activity = Robolectric.buildActivity(
                    Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            }
        }
        // Runs tasks that are already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle()
        println("screen: " + activity.javaClass.simpleName)
        TestKit.texts(activity.window.decorView).forEach { println("  " + it) }
        // The latest dialog may already be dismissed, so isShowing decides whether it is printed
        // and drawn.
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("dialog:")
            TestKit.texts(dialog.window!!.decorView).forEach { println("  " + it) }
        }
        val root = (if (dialog != null && dialog.isShowing) dialog.window!! else activity.window).decorView
        // The bitmap takes the activity window's size. A decor view with zero width or height
        // makes createBitmap throw.
        val bmp = Bitmap.createBitmap(activity.window.decorView.width, activity.window.decorView.height,
            Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        activity.window.decorView.draw(canvas)
        if (root !== activity.window.decorView) {
            // The dialog window is drawn centred over the activity, as it would appear on screen.
            canvas.translate((bmp.width - root.width) / 2f, (bmp.height - root.height) / 2f)
            root.draw(canvas)
        }
        // Relative to the working directory the test runs in.
        File("target").mkdirs()
        // Quality 100 is ignored for PNG, which is lossless.
        FileOutputStream("target/start.png").use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/start.png")
    }
}
