package com.lorrenia.app.afair.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.ui.mine.MineFragment
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Steps shared by the account tests. */
internal object AccountSteps {
    /** MainActivity on the Mine tab, once the card shows [name]. */
    fun mine(name: String): MainActivity {
        val main = TestKit.launch(MainActivity::class.java)
        // Tapping the tab button switches to the Mine tab.
        main.findViewById<View>(R.id.mRbMine).performClick()
        // Safe call, because the name view may not exist yet while idling.
        TestFair.idleUntil { main.findViewById<android.widget.TextView>(R.id.mTvUserName)?.text == name }
        return main
    }

    /** Pulls Mine's card down (Home has a refresh layout of the same id). */
    fun pull(main: MainActivity) = TestKit.pull(main.supportFragmentManager.fragments.first { it is MineFragment }
        .requireView().findViewById(R.id.mRefreshLayout))

    /** A PNG file of [w]×[h] pixels coloured by [pixel]. */
    fun png(name: String, w: Int = 64, h: Int = 64, pixel: (Int, Int) -> Int = { _, _ -> 0xFF3080C0.toInt() }): File {
        // Pixels are filled row by row: index i is x = i % w, y = i / w. For example, with w = 64,
        // index 130 is (2, 2).
        val bmp = Bitmap.createBitmap(IntArray(w * h) { pixel(it % w, it / w) }, w, h, Bitmap.Config.ARGB_8888)
        // Written to the app's cacheDir, overwriting a file of the same name.
        return File(RuntimeEnvironment.getApplication().cacheDir, name).apply { outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /** In the open photo dialog: 从相册选择 → the system picker answers with an image → the crop screen runs and answers. */
    fun pickAndCrop(host: FragmentActivity) {
        // The dialog fragment tagged "TakePhoto" may attach after the tap that opened it, so this
        // waits for its view.
        TestFair.idleUntil { host.supportFragmentManager.findFragmentByTag("TakePhoto")?.view != null }
        host.supportFragmentManager.findFragmentByTag("TakePhoto")!!.requireView().findViewById<View>(R.id.mTvGallery).performClick()
        val pick = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png("photo.png", 120, 90))))
        TestFair.idleUntil { true }
        // Launches the crop activity from the intent the host recorded.
        val crop = TestKit.next(host)
        // The crop screen's result code and data go back to the host, as the system would deliver
        // them.
        shadowOf(host).receiveResult(crop.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }
}
