package com.lorrenia.app.afair

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.widget.PermissionDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ZzIssue4Scratch {
    private fun idle() { repeat(6) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); Thread.sleep(150) } }
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    private fun <T : Activity> open(c: Class<T>, vararg extras: Pair<String, Any>): T {
        val i = Intent(RuntimeEnvironment.getApplication(), c)
        extras.forEach { (k, v) -> when (v) { is String -> i.putExtra(k, v); is Int -> i.putExtra(k, v) } }
        val a = Robolectric.buildActivity(c, i).setup().get()
        idle()
        println("== " + c.simpleName + ": " + texts(a.window.decorView))
        return a
    }
    @Suppress("UNCHECKED_CAST")
    private fun cls(n: String) = Class.forName("com.lorrenia.app.afair.$n") as Class<Activity>
    private fun step(name: String, b: () -> Unit) = try { b() } catch (t: Throwable) { println("== FAIL $name: $t"); t.printStackTrace(System.out) }

    @Test fun smoke() {
        TestFair.setUp()
        step("all") {
            val all = open(cls("ui.home.content.booth.AllBoothActivity"), "name" to "1号馆", "id" to "h1")
            val et = all.findViewById<EditText>(R.id.mEtSearch)
            et.setText("茶"); et.onEditorAction(EditorInfo.IME_ACTION_SEARCH); idle()
            println("== AllBooth after 茶: " + texts(all.window.decorView))
        }
        step("live") { open(cls("ui.live.LiveActivity"), "id" to "s1", "name" to "鲜果直播间") }
        step("portal") { open(cls("ui.webview.WebViewPortalActivity"), "url" to TestFair.server.baseUrl, "title" to "门户") }
        step("exlist") { open(cls("ui.search.ExhibitorsListActivity")) }
        step("search") {
            val sb = open(cls("ui.search.SearchBoothActivity"))
            val et2 = sb.findViewById<EditText>(R.id.mEtSearch)
            et2.setText("龙井"); et2.onEditorAction(EditorInfo.IME_ACTION_SEARCH); idle()
            println("== Search after 龙井: " + texts(sb.window.decorView))
        }
        step("booth") {
            val bd = open(cls("ui.home.content.booth.BoothDetailsActivity"), "id" to "bo1", "name" to "x")
            val vp = bd.findViewById<ViewPager>(R.id.contentViewPager)
            for (p in 1..3) { vp.currentItem = p; idle(); println("== booth tab $p: " + texts(bd.window.decorView)) }
        }
        step("boothpages") {
            val act = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
            val pager = com.lorrenia.app.afair.widget.viewpager.SViewPager(act)
            pager.id = R.id.contentViewPager
            act.setContentView(pager)
            val booth = com.google.gson.Gson().fromJson(com.google.gson.JsonParser().parse(java.net.URL(TestFair.server.baseUrl + "api/mobile/booths/bo1").readText()).asJsonObject.get("data"), com.lorrenia.app.afair.model.Booth::class.java)
            val list = arrayListOf<androidx.fragment.app.Fragment>(
                com.lorrenia.app.afair.ui.home.content.booth.BoothQualificationsListFragment(booth.boothCertificateList),
                com.lorrenia.app.afair.ui.home.content.booth.BoothExhibitListFragment(booth.id),
                com.lorrenia.app.afair.ui.home.content.brand.LiveFragment(null, booth.id))
            pager.offscreenPageLimit = 4
            pager.adapter = com.lorrenia.app.afair.widget.viewpager.IndicatorViewAdapter(act.supportFragmentManager, list)
            pager.setCanScroll(true)
            idle()
            for (p in 0..2) { pager.currentItem = p; idle(); println("== booth page $p: " + texts(list[p].requireView())) }
        }
        step("brand") {
            val br = open(cls("ui.home.content.brand.BrandActivity"), "id" to "b1", "name" to "x")
            val vp2 = br.findViewById<ViewPager>(R.id.contentViewPager)
            vp2.currentItem = 1; idle(); println("== brand tab 1: " + texts(br.window.decorView))
        }
        step("perm") {
            val a = Robolectric.buildActivity(cls("ui.mine.AboutUsActivity")).setup().get()
            PermissionDialog(a).setCancelable(false).createDialog(0).setConfirmListener { PermissionDialog.startSettingActivity(a) }.show()
            val d = ShadowDialog.getLatestDialog()
            println("== perm dialog: " + texts(d.window!!.decorView) + " cancelable=" + shadowOf(d).isCancelable)
            d.findViewById<View>(R.id.mTvConfirm).performClick(); idle()
            println("== started: " + shadowOf(a).nextStartedActivity + " showing=" + d.isShowing)
        }
        step("video") { open(cls("player.VideoPlayerActivity"), "videoUrl" to "http://127.0.0.1/x.mp4", "title" to "t") }
    }
}
