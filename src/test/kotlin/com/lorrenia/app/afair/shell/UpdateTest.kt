/*
 * Checks the update offer. serve edits the first appVersions entry in the test server's seed
 * before launch, and MainActivity shows an UpdateDialog fragment only when that number is newer
 * than the app's own version. Tapping update enqueues one DownloadManager request saving into the
 * app's external Download folder. A completion broadcast then leads to an install intent through
 * the FileProvider, and a failed status reaches the download listener exactly once.
 */
package com.lorrenia.app.afair.shell

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.ui.main.MainViewModel
import com.lorrenia.app.afair.utils.DownloadUtils
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** J4: the server's newer version is offered, downloaded by DownloadManager and handed to the installer. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestKit.setUp()

    /**
     * Mutates the seed in place; it must run before MainActivity launches, so the version request
     * sees the new number.
     */
    private fun serve(number: String) =
        TestFair.server.seed.getAsJsonArray("appVersions")[0].asJsonObject.addProperty("number", number)

    /**
     * A safe cast, so no fragment under that tag gives null.
     */
    private fun updateDialog(main: MainActivity) =
        main.supportFragmentManager.findFragmentByTag("UpdateDialog") as DialogFragment?

    @Test
    fun newerVersionDownloadsAndStartsInstaller() {
        serve("1.0.1")
        val main = TestKit.launch(MainActivity::class.java) { updateDialog(it)?.view != null }
        val v = updateDialog(main)!!.requireView()
        // The dialog's texts must be exactly these three, in this order.
        assertEquals(listOf("发现有新版本应用", "版本号为:1.0.1", "立即更新"), TestKit.texts(v))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.mImgClose).visibility)
        v.findViewById<View>(R.id.mTvUpdate).performClick()
        // Tapping update removes the dialog fragment.
        TestFair.idleUntil { updateDialog(main) == null }
        assertEquals(app.getString(R.string.start_down_load), ShadowToast.getTextOfLatestToast())
        val dm = shadowOf(app.getSystemService(DownloadManager::class.java))
        assertEquals(1, dm.requestCount)
        val request = dm.getRequest(0)
        // The download URL is the server's base URL plus the package path.
        assertEquals(TestFair.server.baseUrl + "download/afair.apk", shadowOf(request).uri.toString())
        val apk = File(app.getExternalFilesDir("Download"), "AFair.apk")
        assertEquals(Uri.fromFile(apk), shadowOf(request).destination)
        // 系统下载完成：写入文件并广播
        apk.writeBytes(ByteArray(16))
        shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL
        // Download id 0 is passed for the single request made above.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        TestFair.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer gets a content URI from the app's FileProvider authority, not a file URI.
        assertEquals("content://com.lorrenia.app.afair.fileprovider/download/AFair.apk", install.dataString)
    }

    @Test
    fun newerVersionWithFewerSegmentsIsOffered() {
        // 2.0 has fewer segments than 1.0.0, but its first segment 2 beats 1, so it is still
        // offered.
        serve("2.0")
        val main = TestKit.launch(MainActivity::class.java) { updateDialog(it)?.view != null }
        assertTrue(TestKit.texts(updateDialog(main)!!.requireView()).contains("版本号为:2.0"))
    }

    @Test
    fun failedDownloadIsReportedOnce() {
        serve("1.0.1")
        val main = TestKit.launch(MainActivity::class.java) { updateDialog(it)?.view != null }
        updateDialog(main)!!.requireView().findViewById<View>(R.id.mTvUpdate).performClick()
        TestFair.idleUntil { updateDialog(main) == null }
        val utils = main.mDownloadUtils!!
        var fails = 0
        // Kotlin `by` forwards every listener method to the existing listener except
        // onDownloadFail, which only counts.
        utils.mDownloadListener = object : DownloadUtils.DownloadListener by utils.mDownloadListener {
            override fun onDownloadFail() { fails++ }
        }
        shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(0)).status = DownloadManager.STATUS_FAILED
        // Advances the main looper three seconds so delayed download work runs; over that span the
        // failure must be reported once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(1, fails)
    }

    @Test
    fun equalOrUnparsableVersionShowsNothing() {
        // An equal version and one with a non-numeric suffix must both show no dialog.
        for (number in listOf("1.0.0", "1.0.1-beta")) {
            serve(number)
            val main = TestKit.launch(MainActivity::class.java) {
                // Waits until the version answer has arrived, so the missing dialog is checked
                // after the data came in, not before.
                ViewModelProvider(it)[MainViewModel::class.java].mAppVersionInfo.value != null
            }
            assertNull(updateDialog(main))
        }
    }
}
