/*
 * Uploads a local file to Alibaba Cloud OSS with temporary STS credentials and wraps the SDK's
 * asynchronous callback in an RxJava Observable. One ClientConfiguration is built when the object
 * first loads and shared by every upload. Each uploadFile call builds a new OSSClient from the
 * endpoint, bucket and credentials in the given STS model. The object key is the file's last path
 * segment. On success the Observable emits one Entity carrying that key and then completes; on
 * failure it signals an error.
 */
package com.lorrenia.app.afair.alioss

import android.content.Context

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.melvabex.mvvm_base.base.Entity
import com.melvabex.mvvm_base.utils.LogUtils
import com.lorrenia.app.afair.model.AliOSSSTS

import io.reactivex.Observable

object AliOSSService {

    /**
     * Built once and passed to every OSSClient, so changes here affect all uploads.
     */
    private val clientConfiguration: ClientConfiguration? = config()

    /**
     * OSS客户端配置
     */
    private fun config(): ClientConfiguration? {
        val conf = ClientConfiguration()
        // Both timeouts are in milliseconds.
        conf.connectionTimeout = 15 * 1000 // 连接超时15秒
        conf.socketTimeout = 15 * 1000 // socket超时15秒
        conf.maxConcurrentRequest = 5 // 最大并发请求数5个
        conf.maxErrorRetry = 2 // 失败后最大重试次数2次
        return conf
    }

    fun uploadFile(
        context: Context,
        stsModel: AliOSSSTS,
        fileData: String
    ): Observable<Entity<String>> {
        LogUtils.d("fileData:" + fileData)
        // Takes the text after the last slash. For "/sdcard/pics/a.jpg" that slash is at index 12,
        // so the key is "a.jpg". With no slash, lastIndexOf gives -1 and the key is the whole
        // string.
        val objectKey = fileData.substring(fileData.lastIndexOf("/") + 1, fileData.length)
        LogUtils.d("objectKey:$objectKey")
        val credentialProvider = OSSStsTokenCredentialProvider(
            stsModel.accessKeyId,
            stsModel.accessKeySecret,
            stsModel.securityToken
        )
        LogUtils.d(stsModel.toString())
        val oss = OSSClient(context, stsModel.endPoint, credentialProvider, clientConfiguration)
        val put = PutObjectRequest(stsModel.bucket, objectKey, fileData)
        // The upload is not sent until something subscribes, and each new subscription starts
        // another upload.
        return Observable.create<Entity<String>> { emitter ->
            oss.asyncPutObject(
                put,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
                        LogUtils.d("success")
                        // The object key is returned in the Entity so the caller can refer to the
                        // uploaded file.
                        emitter.onNext(Entity("success", "0", objectKey))
                        emitter.onComplete()
                    }

                    override fun onFailure(
                        request: PutObjectRequest?, clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        // 请求异常
                        LogUtils.d("clientException:" + clientException?.message)
                        LogUtils.d("serviceException:" + serviceException?.message)
                        if (serviceException != null) {
                            emitter.onError(serviceException)
                        }
                        if (clientException != null) {
                            emitter.onError(clientException)
                        }
                    }
                })
        }
    }


}
