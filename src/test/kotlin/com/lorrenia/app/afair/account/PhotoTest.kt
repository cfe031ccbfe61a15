/*
 * Drives the app's image-reading flows end to end under Robolectric against the fake fair server:
 * choosing or shooting an avatar, scanning a QR code, applying for buyer certification with a
 * licence image, and showing review results. Each test logs in through TestKit, moves between
 * screens by clicking views and taking the activity started next, and polls with
 * TestFair.idleUntil because server answers arrive asynchronously. camera() brings a test to the
 * camera intent, and avatarCropped() checks the image the server stored. applied() submits an
 * application straight through the API, so the review test starts from a known server state.
 * Native graphics mode lets bitmaps really be encoded, decoded and measured.
 */
package com.lorrenia.app.afair.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.alioss.AliOSSService
import com.lorrenia.app.afair.api.ApiService
import com.lorrenia.app.afair.bean.UserIcon
import com.lorrenia.app.afair.model.Company
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.account.UserInfoActivity
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.ui.mine.buyeradmin.BuyerAdminPostActivity
import com.lorrenia.app.afair.ui.webview.WebViewActivity
import com.lorrenia.app.afair.utils.SPUtils
import com.melvabex.mvvm_base.base.net.RetrofitUtils
import com.yzq.zxinglibrary.android.CaptureActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** J29 avatar, J31 scan, J33 buyer certification, J34 review status: the jobs that read images. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoTest {
    /**
     * A getter, so every use calls createServiceInstance again instead of keeping one instance
     * made when the test object was built.
     */
    private val api get() = RetrofitUtils.createServiceInstance(ApiService::class.java)

    @Before
    fun setUp() = TestKit.setUp()

    /**
     * Polls for up to 15000 until the latest toast equals text exactly. Only the most recent toast
     * is compared, so a later toast with other text hides an earlier match.
     */
    private fun toast(text: String) = TestFair.idleUntil(15000) { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Text of the certification state label on the Mine screen.
     */
    private fun state(main: MainActivity) = main.findViewById<TextView>(R.id.mCompanyState).text.toString()

    /** Mine → 个人信息 → 头像 → 拍照: the camera intent, started by the photo dialog. */
    private fun camera(): Pair<UserInfoActivity, Intent> {
        TestKit.login("13800000000")
        val main = AccountSteps.mine("用户0000")
        main.findViewById<View>(R.id.mUserInfoRl).performClick()
        val info = TestKit.next(main) as UserInfoActivity
        info.findViewById<View>(R.id.mIcon).performClick()
        // The photo dialog's fragment gets its view asynchronously. Looking up the camera button
        // before it exists would make requireView throw.
        TestFair.idleUntil { info.supportFragmentManager.findFragmentByTag("TakePhoto")?.view != null }
        info.supportFragmentManager.findFragmentByTag("TakePhoto")!!.requireView().findViewById<View>(R.id.mTvCamera).performClick()
        // nextStartedActivity takes the intent off the shadow's queue, so later reads see only
        // activities started after this one.
        val camera = shadowOf(info).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // Returns the screen together with the intent, so callers can answer the camera with
        // receiveResult.
        return info to camera
    }

    /** Mine reads the user again: the new avatar is the 1:1 crop uploaded to the store. */
    private fun avatarCropped() {
        toast("头像上传成功")
        // Waits until the saved user's icon URL names a crop file, which shows the upload finished
        // and the user was read again. Only then is the URL fetched.
        TestFair.idleUntil { SPUtils.getUserInfo()!!.icon!!.contains("/crop_") }
        // Fetches the stored image over HTTP from the fake server. A missing body fails here with
        // a null-pointer error.
        val bytes = OkHttpClient().newCall(Request.Builder().url(SPUtils.getUserInfo()!!.icon!!).build()).execute().body!!.bytes()
        val icon = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // Both avatar tests expect 90 by 90. For the 120×90 camera photo, that is a square the
        // size of its shorter side.
        assertEquals(listOf(90, 90), listOf(icon.width, icon.height))
    }

    @Test
    fun avatarPickedCroppedUploadedAndShownOnMine() {
        // 相机取消后仍可从相册选
        val (info, camera) = camera()
        // A cancelled camera returns no data. The screen must stay usable, because the same test
        // then takes the gallery path.
        shadowOf(info).receiveResult(camera, Activity.RESULT_CANCELED, null)
        AccountSteps.pickAndCrop(info)
        avatarCropped()
    }

    @Test
    fun avatarTakenWithCameraCroppedUploadedAndShownOnMine() {
        val (info, camera) = camera()
        // 相机把照片写进给它的 content 地址
        val photo = Bitmap.createBitmap(IntArray(120 * 90) { 0xFF40A060.toInt() }, 120, 90, Bitmap.Config.ARGB_8888)
        info.contentResolver.openOutputStream(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!
            .use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null)
        // The activity started after the camera result is the crop screen. Its recorded result
        // code and intent are handed back to info by hand, and this is how the crop result reaches
        // the profile screen in this test.
        val crop = TestKit.next(info)
        shadowOf(info).receiveResult(crop.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        avatarCropped()
    }

    @Test
    fun photoDialogRestoredWhenScreenRebuilt() {
        TestKit.login("13800000000")
        // Built through a controller so that recreate() can be called later.
        val ctl = Robolectric.buildActivity(UserInfoActivity::class.java).setup()
        ctl.get().findViewById<View>(R.id.mIcon).performClick()
        TestFair.idleUntil { ctl.get().supportFragmentManager.findFragmentByTag("TakePhoto")?.view != null }
        // 旋转屏幕：对话框随界面重建，仍可选图裁剪
        ctl.recreate()
        AccountSteps.pickAndCrop(ctl.get())
        toast("头像上传成功")
    }

    @Test
    fun scanOpensFairPagesOnly() {
        TestKit.login("13800000000")
        val main = AccountSteps.mine("用户0000")
        // Taps scan, checks that CaptureActivity was asked for, and feeds it a rendered QR code of
        // text as the image Uri in the intent's data. It then forwards the capture result to main
        // and returns whatever main started next, or null when nothing was started.
        fun scan(text: String): Intent? {
            main.findViewById<View>(R.id.mScan).performClick()
            TestFair.idleUntil { shadowOf(main).peekNextStartedActivity() != null }
            val ask = shadowOf(main).nextStartedActivity
            assertEquals(CaptureActivity::class.java.name, ask.component!!.className)
            // 摄像头看到的二维码
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
            // A true matrix cell becomes a black pixel and a false cell a white one, in a 240×240
            // PNG.
            val qr = AccountSteps.png("qr.png", 240, 240) { x, y -> if (matrix[x, y]) Color.BLACK else Color.WHITE }
            val capture = TestKit.launch(CaptureActivity::class.java, Intent(ask).setData(Uri.fromFile(qr)))
            // The capture result is passed back to main by hand, with the same request intent.
            shadowOf(main).receiveResult(ask, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
            TestFair.idleUntil { true }
            return shadowOf(main).nextStartedActivity
        }
        // A fair URL opens WebViewActivity with the scanned address passed on unchanged.
        val page = scan("https://m.lorrenia.com/x")!!
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("https://m.lorrenia.com/x", page.getStringExtra(WebViewActivity.URL))
        // An address off the fair's site starts nothing.
        assertNull(scan("https://example.com"))
    }

    @Test
    fun certificationAppliedWithLicence() {
        TestKit.login("13800000009", 2)
        val main = AccountSteps.mine("用户0009")
        // This account starts out with the not-applied label.
        assertEquals("未申请", state(main))
        main.findViewById<View>(R.id.mCompany).performClick()
        val post = TestKit.next(main) as BuyerAdminPostActivity
        post.findViewById<EditText>(R.id.name).setText("杭州新农贸易有限公司")
        post.findViewById<EditText>(R.id.LegalPerson).setText("王五")
        post.findViewById<EditText>(R.id.companyCode).setText("91330100MA2NEW0009")
        post.findViewById<View>(R.id.img).performClick()
        // Tapping the licence image opens the picker. The licence counts as uploaded only once its
        // success toast shows, and only after that is confirm pressed.
        AccountSteps.pickAndCrop(post)
        toast("上传成功")
        post.findViewById<View>(R.id.mTvConfirm).performClick()
        // A successful submit closes the form. The toast is read only after that.
        TestFair.idleUntil { post.isFinishing }
        assertEquals("提交审核成功", ShadowToast.getTextOfLatestToast())
        // The page started as the form closes shows the waiting-for-review text and hides its
        // confirm button.
        val page = TestKit.next(post)
        assertTrue(TestKit.texts(page).contains("资料已提交，等待人工审核"))
        assertEquals(View.GONE, page.findViewById<View>(R.id.mTvConfirm).visibility)
        // Mine updates its label to under review, and the saved user's state becomes 1.
        TestFair.idleUntil { state(main) == "审核中" }
        assertEquals(1, SPUtils.getUserInfo()!!.state)
    }

    @Test
    fun certificationRefusedWithFieldMissingOrUploadFailed() {
        TestKit.login("13800000009", 2)
        val post = TestKit.launch(BuyerAdminPostActivity::class.java)
        // Taps confirm and returns the latest toast. The form reports only the first missing
        // field, in this order: company name, legal person, credit code, licence.
        fun submit(): String? {
            post.findViewById<View>(R.id.mTvConfirm).performClick()
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("请输入企业名称", submit())
        post.findViewById<EditText>(R.id.name).setText("杭州新农贸易有限公司")
        assertEquals("请输入法人姓名", submit())
        post.findViewById<EditText>(R.id.LegalPerson).setText("王五")
        assertEquals("请输入统一社会信用代码", submit())
        post.findViewById<EditText>(R.id.companyCode).setText("91330100MA2NEW0009")
        assertEquals("请上传营业执照", submit())
        // 服务器重启丢了会话：上传失败，仍不能提交
        TestFair.server.reset()
        post.findViewById<View>(R.id.img).performClick()
        AccountSteps.pickAndCrop(post)
        toast("服务器异常")
        assertEquals("请上传营业执照", submit())
    }

    /** As a buyer who applied earlier: licence uploaded through the app's OSS client, application sent. */
    private fun applied(phone: String, uscc: String) {
        TestKit.login(phone, 2)
        val file = AccountSteps.png("licence.png")
        val sts = api.getAliOSSSTS(UserIcon(file.name)).blockingFirst().data
        val key = AliOSSService.uploadFile(RuntimeEnvironment.getApplication(), sts, file.path).blockingFirst().data
        api.postCompanyInfo(Company("王五", key, "杭州新农贸易有限公司", uscc)).blockingFirst()
    }

    @Test
    fun reviewResultsShownAndAcknowledged() {
        // 该企业已有认证管理员：审核未通过
        applied("13800000008", "91655840MS5NNLEX35")
        // The fake server's review returns 2 for this applicant. The comment above says the
        // company already has a certified admin.
        assertEquals(2, TestFair.server.review("13800000008"))
        TestKit.login("13800000008", 2)
        val main = AccountSteps.mine("用户0008")
        assertEquals("审核失败", state(main))
        // Opens the company entry, checks the page text, confirms, and waits until the page
        // closes.
        fun acknowledge(text: String) {
            main.findViewById<View>(R.id.mCompany).performClick()
            val page = TestKit.next(main)
            assertTrue(TestKit.texts(page).contains(text))
            page.findViewById<View>(R.id.mTvConfirm).performClick()
            TestFair.idleUntil { page.isFinishing }
        }
        acknowledge("审核未通过")
        // Acknowledging the refusal puts the label back to not applied.
        TestFair.idleUntil { state(main) == "未申请" }
        // 新企业：审核通过，确认后成为企业管理员
        applied("13800000007", "91268097RX5JAG7316")
        // Returns 3 for the new company.
        assertEquals(3, TestFair.server.review("13800000007"))
        TestKit.login("13800000007", 2)
        // Logging in as another account does not refresh the open Mine screen. A pull reloads it,
        // and the user name is awaited so the next tap reads the new user.
        AccountSteps.pull(main)
        TestFair.idleUntil { main.findViewById<TextView>(R.id.mTvUserName).text == "用户0007" }
        acknowledge("审核认证成功！")
        // After the approval is confirmed, the saved state becomes 4 and the member-management
        // entry shows.
        TestFair.idleUntil { SPUtils.getUserInfo()!!.state == 4 }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.mMemberManagement).visibility)
    }
}
