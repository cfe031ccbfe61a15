// Stand-in for the fair's server: the Aliyun OSS upload store. image-upload/sign hands out temporary
// credentials for a bucket on this server; the OSS Android SDK then PUTs the object here. With an IP
// endpoint (http://127.0.0.1:PORT) SDK 2.9.21 uses path style, PUT /<bucket>/<key>; a host-name endpoint
// gives PUT /<key> (CNAME style). Both are stored; GET serves them back.
package com.lorrenia.app.afair.server

import com.google.gson.JsonObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class OssStore(private val server: FairServer) {
    private class Sts(val keyId: String, val expires: Long)

    private val mTokens = HashMap<String, Sts>()
    private val mObjects = HashMap<String, Pair<String, ByteArray>>()
    private val mRandom = SecureRandom()

    val bucket: String get() = server.seed.str("bucket") ?: "afair"

    fun reset() {
        mTokens.clear()
        mObjects.clear()
    }

    fun exists(key: String) = mObjects.containsKey("$bucket/$key")

    /** The address of a stored object; full URLs (seeded images) pass through. */
    fun url(key: String) = if (key.isEmpty() || key.startsWith("http")) key else "${server.baseUrl}$bucket/$key"

    /** AliOSSSTS: credentials valid for 15 minutes, a policy signed with the secret, bucket and endpoint. */
    fun sign(key: String): JsonObject {
        val keyId = "STS." + token(8)
        val secret = token(16)
        val securityToken = token(24)
        val expires = System.currentTimeMillis() + 15 * 60_000
        mTokens[securityToken] = Sts(keyId, expires)
        val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(expires))
        val policy = Base64.getEncoder().encodeToString(
            """{"expiration":"$iso","conditions":[["eq","${'$'}bucket","$bucket"],["eq","${'$'}key","$key"]]}""".toByteArray())
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA1")) }
        return JsonObject().apply {
            addProperty("accessKeyId", keyId)
            addProperty("accessKeySecret", secret)
            addProperty("securityToken", securityToken)
            addProperty("expiration", iso)
            addProperty("policy", policy)
            addProperty("signature", Base64.getEncoder().encodeToString(mac.doFinal(policy.toByteArray())))
            addProperty("endPoint", server.baseUrl.trimEnd('/'))
            addProperty("bucket", bucket)
            addProperty("key", key)
        }
    }

    fun handle(req: Req, path: String) {
        val name = path.trimStart('/').let { if (it.startsWith("$bucket/")) it else "$bucket/$it" }
        when (req.method) {
            "PUT" -> {
                val sts = mTokens[req.ex.requestHeaders.getFirst("x-oss-security-token") ?: ""]
                val auth = req.ex.requestHeaders.getFirst("Authorization") ?: ""
                if (sts == null || sts.expires < System.currentTimeMillis() || !auth.contains(sts.keyId)) {
                    return error(req, 403, "InvalidAccessKeyId", "The security token is not valid or has expired.")
                }
                val type = req.ex.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream"
                mObjects[name] = type to req.body
                val md5 = MessageDigest.getInstance("MD5").digest(req.body).joinToString("") { "%02X".format(it) }
                server.log("OSS stored $name (${req.body.size} bytes)")
                req.ex.responseHeaders.set("ETag", "\"$md5\"")
                req.ex.responseHeaders.set("x-oss-request-id", token(12))
                req.reply(200, "application/xml", ByteArray(0))
            }
            "GET" -> mObjects[name]?.let { req.reply(200, it.first, it.second) }
                ?: error(req, 404, "NoSuchKey", "The specified key does not exist.")
            else -> error(req, 405, "MethodNotAllowed", "The specified method is not allowed.")
        }
    }

    private fun error(req: Req, status: Int, code: String, msg: String) {
        req.ex.responseHeaders.set("x-oss-request-id", token(12))
        req.reply(status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>$code</Code>" +
            "<Message>$msg</Message><RequestId>${token(12)}</RequestId><HostId>${server.baseUrl}</HostId></Error>").toByteArray())
    }

    private fun token(bytes: Int) = ByteArray(bytes).also { mRandom.nextBytes(it) }.joinToString("") { "%02x".format(it) }
}
