/*
 * Wraps the WeChat OpenSDK calls the app makes: checking that WeChat is installed, requesting an
 * OAuth login, sharing a web page to a chat or to Moments, and launching a mini program. Each
 * public method builds a fresh API object with WX_APP_ID and sends one request, so no state is
 * kept between calls. Both share entry points go through share, which picks the thumbnail source.
 * It either downloads a remote image off the main thread or rasterises the launcher icon through
 * getBitmap.
 */
package com.lorrenia.app.afair.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import com.melvabex.mvvm_base.utils.LogUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.WX_APP_ID
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WXUtils {
    companion object {

        @JvmStatic
        fun isWXAppInstalled(context: Context): Boolean {
            // A new API object is created on every call with the signature-check flag false, and
            // nothing is registered before the query.
            val mWXAPI = WXAPIFactory.createWXAPI(context, WX_APP_ID, false)
            return mWXAPI.isWXAppInstalled
        }

        @JvmStatic
        fun startLogin(context: Context) {
            val mWXAPI = WXAPIFactory.createWXAPI(context, WX_APP_ID, false)
            val req = SendAuth.Req()
            // The snsapi_userinfo scope asks for access to the user's profile. The state is a
            // fixed string, so it carries no per-request data back in the auth response.
            req.scope = "snsapi_userinfo"
            req.state = "none"
            mWXAPI.sendReq(req)
        }

        @JvmStatic
        fun shareWebUrlToSession(context: Context, webUrl: String, title: String, description: String, imgUrl: String? = null) {
            // WXSceneSession sends the page to a single chat, while the timeline variant below
            // posts it to Moments.
            share(context, webUrl, title, description, SendMessageToWX.Req.WXSceneSession, imgUrl)
        }

        @JvmStatic
        fun shareWebUrlToTimeline(context: Context, webUrl: String, title: String, description: String, imgUrl: String? = null) {
            share(context, webUrl, title, description, SendMessageToWX.Req.WXSceneTimeline, imgUrl)
        }

        private fun buildTransaction(type: String?): String {
            // For example, "webPage" at 1700000000123 ms gives "webPage1700000000123", and a null
            // type gives just "1700000000123". Two calls within the same millisecond therefore get
            // the same id.
            return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
        }

        @SuppressLint("CheckResult")
        private fun share(context: Context, webUrl: String, title: String, description: String, scene: Int, imgUrl: String? = null) {
            LogUtils.d(webUrl)
            LogUtils.d(title)
            LogUtils.d(description)
            val mWXAPI = WXAPIFactory.createWXAPI(context, WX_APP_ID, false)
            //初始化一个WXWebpageObject对象，填写分享的网页地址
            val webPage = WXWebpageObject()
            webPage.webpageUrl = webUrl
            //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
            val message = WXMediaMessage(webPage)
            message.title = title
            message.description = description
            // With an image URL, the download runs on the io scheduler and the request is sent
            // from onNext on the main thread, so share returns before anything is sent. If the
            // download throws, Observable.create routes the error to the second lambda, where it
            // is only logged and nothing is shared.
            if (imgUrl != null) {
                Observable.create<ByteArray> { subscriber ->
                    subscriber.onNext(Util.getHtmlByteArray(imgUrl))
                    subscriber.onComplete()
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ thumbData ->
                            message.thumbData = thumbData
                            val req = SendMessageToWX.Req()
                            //构造一个唯一标识
                            req.transaction = buildTransaction("webPage")
                            req.message = message
                            req.scene = scene
                            mWXAPI.sendReq(req)
                        }, { e -> LogUtils.d(e.message.toString()) })
            } else {
                // Without an image URL, the launcher icon is rasterised and converted to bytes
                // synchronously on the calling thread before the request is sent.
                message.thumbData = Util.bmpToByteArray(getBitmap(context, R.mipmap.ic_launcher), true)
                val req = SendMessageToWX.Req()
                //构造一个唯一标识
                req.transaction = buildTransaction("webPage")
                req.message = message
                req.scene = scene
                mWXAPI.sendReq(req)
            }
        }

        @JvmStatic
        fun openSmallApp(context: Context, userName: String, appId: String) {
            val mWXAPI = WXAPIFactory.createWXAPI(context, WX_APP_ID, false)
            val req = WXLaunchMiniProgram.Req()
            req.userName = userName
            // This always opens the release build of the mini program named by userName.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            mWXAPI.sendReq(req)
        }

        private fun getBitmap(context: Context, vectorDrawableId: Int): Bitmap {
            val bitmap: Bitmap
            // Above LOLLIPOP, the drawable is painted onto an ARGB_8888 bitmap of its intrinsic
            // size, which also works for vector resources. At LOLLIPOP or below, BitmapFactory
            // decodes the resource directly.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
                val vectorDrawable = context.getDrawable(vectorDrawableId)
                // The !! throws if the id resolves to no drawable.
                bitmap = Bitmap.createBitmap(vectorDrawable!!.intrinsicWidth,
                        vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
                vectorDrawable.draw(canvas)
            } else {
                bitmap = BitmapFactory.decodeResource(context.resources, vectorDrawableId)
            }
            return bitmap
        }
    }
}
