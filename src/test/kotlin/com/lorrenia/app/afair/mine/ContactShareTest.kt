/*
 * Checks the flow for contacting a booth or exhibit's exhibitor, and the share panel opened from
 * the page's right toolbar button. Pages are opened by id and count as loaded once the address
 * text is filled. share taps the panel button and one item, waits for an activity start in the
 * com.tencent.mm package, and rebuilds the SendMessageToWX.Req from that intent's extras so its
 * fields can be read. The TestKit.login call made before a tap decides whether the contacts, the
 * account picker, a notice or a certification prompt appears.
 */
package com.lorrenia.app.afair.mine

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.account.SelectAccountActivity
import com.lorrenia.app.afair.ui.home.content.booth.BoothDetailsActivity
import com.lorrenia.app.afair.ui.home.content.exhibit.ExhibitActivity
import com.lorrenia.app.afair.ui.mine.buyeradmin.BuyerAdminPostActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.yanzhenjie.permission.bridge.BridgeActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** J15 contact a booth's exhibitor, J21 share a page (WeChat friend / Moments / copy link). */
@RunWith(RobolectricTestRunner::class)
class ContactShareTest {
    /**
     * A getter rather than a stored value, so each use reads the current application instead of
     * one captured before setUp.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestKit.setUp()

    private fun open(cls: Class<out android.app.Activity>, id: String) =
        TestKit.launch(cls, Intent(app, cls).putExtra("id", id)) { it.findViewById<TextView>(R.id.address).text.isNotEmpty() }

    private fun dialogTexts() = TestKit.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    // 分享面板里点一项，返回交给微信的请求
    private fun share(page: android.app.Activity, item: Int): SendMessageToWX.Req {
        page.findViewById<View>(R.id.mImgRight).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(item).performClick()
        // peek waits without removing the intent, so nextStartedActivity can take it on the next
        // line.
        TestFair.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", intent.component!!.packageName)
        // fromBundle reads the request back from the extras placed on the intent.
        return SendMessageToWX.Req().apply { fromBundle(intent.extras) }
    }

    @Test
    fun certifiedBuyerGetsContactsAndDials() {
        TestKit.login("13800000002", 2)
        open(BoothDetailsActivity::class.java, "bo1").findViewById<View>(R.id.mTvConfirm).performClick()
        // The dialog's presence and one phone number are awaited together, because the dialog can
        // exist before its contacts are filled in.
        TestFair.idleUntil { ShadowDialog.getLatestDialog() != null && dialogTexts().contains("13900000001") }
        assertTrue(dialogTexts().containsAll(listOf("王经理", "李主管", "13900000002")))
        // row finds the row holding this number, so the link belongs to that contact.
        val link = TestKit.row(ShadowDialog.getLatestDialog().window!!.decorView, "13900000001").findViewById<View>(R.id.link)
        link.performClick()
        TestFair.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:13900000001", call.dataString)
        // 没有拨号权限：先申请，不直接拨出
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE)
        link.performClick()
        TestFair.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val prompt = shadowOf(app).nextStartedActivity
        // The start goes to the permission library's BridgeActivity instead of a call.
        assertEquals(BridgeActivity::class.java.name, prompt.component?.className)
        // 拒绝：不拨出
        val bridge = TestKit.launch(BridgeActivity::class.java, prompt)
        val req = shadowOf(bridge).lastRequestedPermission
        // The recorded request is answered as denied, reusing its own request code and
        // permissions.
        bridge.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        TestFair.idleUntil { bridge.isFinishing }
        // generateSequence stops at the first null, so this drains every queued start and checks
        // that none of them dials.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.action == Intent.ACTION_CALL })
    }

    @Test
    fun othersGetLoginOrCertificationDialog() {
        // Nobody is logged in yet, so the first tap must open SelectAccountActivity.
        val page = open(ExhibitActivity::class.java, "e1")
        val contact = page.findViewById<View>(R.id.mTvConfirm)
        contact.performClick()
        assertEquals(SelectAccountActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // 个人观众：只有说明
        TestKit.login("13800000009", 0)
        contact.performClick()
        assertTrue(dialogTexts().contains("我知道了"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvConfirm).performClick()
        // The notice's button only closes the dialog and starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        // 未认证的买家：去认证
        TestKit.login("13800000008", 2)
        contact.performClick()
        assertTrue(dialogTexts().contains("立即认证"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvConfirm).performClick()
        assertEquals(BuyerAdminPostActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun shareBoothToWeChatFriendAndCopyLink() {
        val page = open(BoothDetailsActivity::class.java, "bo1")
        // The same link is expected both in the clipboard and as the WeChat webpage URL.
        val link = TestFair.server.baseUrl + "nb/exhibit/booths/bo1"
        page.findViewById<View>(R.id.mImgRight).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvLink).performClick()
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clip.primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())

        val req = share(page, R.id.mTvWX)
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        assertEquals("浙农鲜果合作社", req.message.title)
        assertEquals("专注高山水果种植二十年。", req.message.description)
        assertEquals(link, (req.message.mediaObject as WXWebpageObject).webpageUrl)
        // 缩略图是展台 logo
        assertArrayEquals(URL(TestFair.server.baseUrl + "img/booth1.png").readBytes(), req.message.thumbData)
    }

    @Test
    fun shareExhibitToMomentsWithAppIcon() {
        // The mTvFri item must send to Moments, which is WXSceneTimeline.
        val req = share(open(ExhibitActivity::class.java, "e1"), R.id.mTvFri)
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
        assertEquals("高山蜜桔", req.message.title)
        assertEquals(TestFair.server.baseUrl + "nb/exhibit/goods/e1", (req.message.mediaObject as WXWebpageObject).webpageUrl)
        // Only the presence of thumbnail bytes is checked here, not their content.
        assertTrue(req.message.thumbData.isNotEmpty())
    }
}
