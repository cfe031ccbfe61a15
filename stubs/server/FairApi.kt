// Stand-in for the fair's server: the mobile API, every route of the app's ApiService under api/mobile/,
// answered from the seed data, with sign-in, sessions and each user's state kept in memory.
package com.lorrenia.app.afair.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.security.SecureRandom
import java.util.UUID

class FairApi(private val server: FairServer) {
    private class ApiError(val code: String, msg: String) : Exception(msg)

    /** A user: [info] holds the UserInfo fields; favourites and history are keyed "type:id" (0 booth, 1 exhibit). */
    class User(val info: JsonObject) {
        var company: JsonObject? = null
        val favorites = LinkedHashSet<String>()
        val history = LinkedHashMap<String, Long>()
        fun int(name: String) = info.get(name)?.asInt ?: 0
    }

    private val mUsers = HashMap<String, User>()
    private val mSessions = HashMap<String, User>()
    private val mCodes = HashMap<String, Pair<String, Long>>()
    private val mLastCodes = HashMap<String, String>()
    private val mRandom = SecureRandom()

    fun reset() {
        mUsers.clear()
        mSessions.clear()
        mCodes.clear()
        mLastCodes.clear()
        items("users").forEach { u ->
            val user = newUser(u.str("phoneNumber")!!, u.get("type").asInt)
            u.entrySet().filter { it.key != "company" }.forEach { user.info.add(it.key, it.value) }
            user.company = u.getAsJsonObject("company")
            mUsers[user.info.str("phoneNumber")!!] = user
        }
    }

    fun lastCode(phone: String): String? = mLastCodes[phone]

    fun items(name: String): List<JsonObject> = server.seed.getAsJsonArray(name)?.map { it.asJsonObject } ?: emptyList()

    fun handle(req: Req, route: String) {
        val user = req.cookie(SESSION)?.let { mSessions[it] }
        val id = route.substringAfter('/', "")
        val key = req.method + " " + route.replace(Regex("^(studios|booths|exhibits|booth-contacts|exhibition-halls|brand-halls)/[^/]+$"), "$1/{id}")
        val answer = JsonObject()
        try {
            val data = answer(req, key, id, user)
            answer.addProperty("code", "0")
            answer.addProperty("msg", "success")
            answer.add("data", data)
        } catch (e: ApiError) {
            answer.addProperty("code", e.code)
            answer.addProperty("msg", e.message)
        }
        req.reply(answer)
    }

    private fun answer(req: Req, key: String, id: String, user: User?): JsonElement {
        val q = req.query
        return when (key) {
            "GET app/version" -> items("appVersions").firstOrNull { it.str("platform") == q["platform"] }
                ?: fail("data.0001", "暂无版本信息")
            "GET banners" -> page(items("banners").filter { matches(it, q, "type") }.sortedBy { it.get("sort").asInt }, q)
            "GET news" -> page(items("news").sortedByDescending { it.get("publishTime").asLong }, q)
            "GET studios" -> page(items("studios").filter { matches(it, q, "boothId", "brandHallId", "exhibitionHallId", "type") && named(it, q) }, q)
            "POST studios/{id}" -> find("studios", id).also { bump(it, "viewCount") }
            "GET programs" -> page(items("programs").filter { matches(it, q, "studioId") }, q)
            "GET exhibition-halls" -> page(items("exhibitionHalls").map { hall(it, "exhibitionHallId") }, q)
            "GET exhibition-halls/{id}" -> find("exhibitionHalls", id)
            "GET brand-halls" -> page(items("brandHalls").filter { matches(it, q, "exhibitionHallId") }.map { hall(it, "brandHallId") }, q)
            "GET brand-halls/{id}" -> find("brandHalls", id)
            "GET booths" -> page(items("booths").filter { q["topFlag"] != "true" || it.get("topFlag")?.asBoolean == true }
                .map { booth(it, user) }.filter { matches(it, q, "brandHallId", "exhibitionHallId") && named(it, q) }
                .onEach { if (q["needBanner"] == "false") it.remove("bannerList") }, q)
            "GET booths/{id}" -> find("booths", id).let { bump(it, "viewCount"); viewed(user, "0:$id"); booth(it, user) }
            "GET exhibits" -> page(items("exhibits").filter { matches(it, q, "boothId") }.map { exhibit(it, user) }, q)
            "GET exhibits/{id}" -> find("exhibits", id).let { bump(it, "viewCount"); viewed(user, "1:$id"); exhibit(it, user) }
            "GET static-pages" -> page(items("staticPages").filter { matches(it, q, "parentKey", "id") }.sortedBy { it.get("sort").asInt }, q)
            "GET booth-contacts/{id}" -> {
                val u = need(user)
                if (u.int("type") != 2 || u.int("state") !in 3..4) fail("buyer.0007", "请先完成企业认证")
                page(items("contacts").filter { it.str("boothId") == find("booths", id).str("id") }, q)
            }
            "GET booth-biz-opps" -> bizOpps(need(user), 0, q)
            "GET exhibit-biz-opps" -> bizOpps(need(user), 1, q)
            "PUT user-favorites" -> {
                val u = need(user)
                val b = req.json()
                val type = b.get("type")?.asInt
                find(if (type == 0) "booths" else if (type == 1) "exhibits" else fail("data.0002", "收藏类型错误"), b.str("tagId"))
                u.favorites.remove("$type:${b.str("tagId")}")
                if (b.get("isFavorite")?.asBoolean == true) u.favorites.add("$type:${b.str("tagId")}")
                JsonPrimitive("")
            }
            "POST user-verify-codes" -> {
                val phone = req.json().str("phoneNumber") ?: ""
                if (!phone.matches(Regex("1\\d{10}"))) fail("user.0003", "请输入正确的手机号码")
                val code = (100000 + mRandom.nextInt(900000)).toString()
                mCodes[phone] = code to System.currentTimeMillis() + 5 * 60_000
                mLastCodes[phone] = code
                server.log("SMS code for $phone: $code") // 代替短信网关
                JsonPrimitive("")
            }
            "POST user/login" -> {
                val b = req.json()
                val phone = b.str("phoneNumber") ?: ""
                val sent = mCodes[phone]
                if (sent == null || sent.second < System.currentTimeMillis() || sent.first != b.str("verifyCode")) {
                    fail("user.0002", "验证码错误或已过期")
                }
                mCodes.remove(phone)
                val u = mUsers.getOrPut(phone) { newUser(phone, b.get("type")?.asInt ?: 0) }
                val sid = UUID.randomUUID().toString().replace("-", "")
                mSessions[sid] = u
                req.ex.responseHeaders.add("Set-Cookie", "$SESSION=$sid; Path=/; HttpOnly")
                userInfo(u)
            }
            "GET user" -> userInfo(need(user))
            "PUT user" -> {
                val u = need(user)
                val b = req.json()
                val type = b.get("type")?.takeIf { !it.isJsonNull }?.asInt
                val name = b.str("name")
                val icon = b.str("icon")
                if (type == 1 || (type == null && name != null)) {
                    if (name.isNullOrBlank()) fail("user.0005", "昵称不能为空")
                    u.info.addProperty("name", name.trim())
                }
                if (type == 2 || (type == null && icon != null)) {
                    if (icon.isNullOrEmpty() || !server.oss.exists(icon)) fail("user.0006", "头像文件不存在")
                    u.info.addProperty("icon", icon)
                }
                JsonPrimitive("")
            }
            "POST image-upload/sign" -> {
                need(user)
                server.oss.sign(req.json().str("key")?.takeIf { it.isNotBlank() } ?: fail("oss.0001", "文件名不能为空"))
            }
            "GET buyers/apply" -> {
                val c = need(user).company ?: fail("buyer.0001", "暂无认证信息")
                c.deepCopy().apply { addProperty("license", server.oss.url(c.str("license") ?: "")) }
            }
            "POST buyers/apply" -> {
                val u = need(user)
                val c = req.json()
                if (u.int("type") != 2) fail("buyer.0002", "仅买家账号可申请企业认证")
                if (u.int("state") == 1) fail("buyer.0003", "认证资料审核中，请勿重复提交")
                if (u.int("state") in 3..4) fail("buyer.0003", "企业已认证")
                val fields = listOf("legalPerson", "license", "name", "uscc")
                if (fields.any { c.str(it).isNullOrBlank() }) fail("buyer.0004", "请填写完整的认证信息")
                if (!server.oss.exists(c.str("license")!!)) fail("buyer.0005", "营业执照未上传")
                u.company = JsonObject().apply { fields.forEach { add(it, c.get(it)) } }
                u.info.addProperty("companyName", c.str("name"))
                u.info.addProperty("state", 1)
                u.info.addProperty("needConfirm", false)
                u.info.addProperty("rejectReason", "")
                JsonPrimitive("")
            }
            "POST buyers/apply/confirm" -> {
                // 确认审核结果：通过(3)后成为认证管理员(4)，未通过(2)后可重新提交(0)
                val u = need(user)
                if (u.info.get("needConfirm")?.asBoolean != true) fail("buyer.0006", "暂无待确认的审核结果")
                u.info.addProperty("state", if (u.int("state") == 3) 4 else 0)
                u.info.addProperty("needConfirm", false)
                JsonPrimitive("")
            }
            "GET wxapp" -> JsonObject().apply { addProperty("id", server.seed.str("wxapp")) }
            else -> fail("sys.0404", "接口不存在: $key")
        }
    }

    fun backdate(phone: String, days: Int) =
        (mUsers[phone] ?: error("no user $phone")).history.replaceAll { _, t -> t - days * 86400L }

    /** The reviewer's decision: rejected (2) when another user already holds this company's certification, else passed (3). */
    fun review(phone: String): Int {
        val u = mUsers[phone] ?: error("no user $phone")
        check(u.int("state") == 1) { "$phone has no certification under review" }
        val uscc = u.company?.str("uscc")
        val taken = mUsers.values.any { it !== u && it.company?.str("uscc") == uscc && it.int("role") == 7 && it.int("state") in 3..4 }
        if (taken) {
            u.info.addProperty("state", 2)
            u.info.addProperty("rejectReason", "该企业已有认证管理员")
        } else {
            u.info.addProperty("state", 3)
            u.info.addProperty("role", 7)
            u.info.add("companyAdmin", u.info.get("name"))
        }
        u.info.addProperty("needConfirm", true)
        return u.int("state")
    }

    // 新用户：自行注册的买家是其企业的待认证管理员(role 7)
    private fun newUser(phone: String, type: Int) = User(JsonObject().apply {
        addProperty("type", type)
        addProperty("icon", "")
        addProperty("name", "用户" + phone.takeLast(4))
        addProperty("phoneNumber", phone)
        listOf("companyName", "companyAdmin", "domain", "title", "rejectReason").forEach { addProperty(it, "") }
        addProperty("role", if (type == 2) 7 else 0)
        addProperty("state", 0)
        addProperty("needConfirm", false)
    })

    private fun userInfo(u: User) = u.info.deepCopy().apply {
        addProperty("icon", u.info.str("icon")?.takeIf { it.isNotEmpty() }?.let { server.oss.url(it) } ?: "")
        addProperty("serviceNumber", server.seed.str("serviceNumber"))
    }

    private fun need(user: User?): User = user ?: fail("user.0001", "请先登录")

    private fun fail(code: String, msg: String): Nothing = throw ApiError(code, msg)

    private fun find(list: String, id: String?) = items(list).firstOrNull { it.str("id") == id } ?: fail("data.0001", "数据不存在")

    private fun matches(o: JsonObject, q: Map<String, String>, vararg fields: String) =
        fields.all { q[it].isNullOrEmpty() || o.str(it) == q[it] }

    private fun named(o: JsonObject, q: Map<String, String>) =
        q["name"].isNullOrEmpty() || o.str("name")?.contains(q["name"]!!, ignoreCase = true) == true

    // 浏览量加一，保持种子里的类型（展位为字符串）
    private fun bump(o: JsonObject, field: String) {
        val n = (o.str(field)?.toIntOrNull() ?: 0) + 1
        if (o.get(field)?.asJsonPrimitive?.isString == true) o.addProperty(field, n.toString()) else o.addProperty(field, n)
    }

    private fun viewed(user: User?, key: String) {
        user ?: return
        user.history.remove(key)
        user.history[key] = System.currentTimeMillis() / 1000
    }

    private fun page(all: List<JsonObject>, q: Map<String, String>): JsonObject {
        val size = q["pageSize"]?.toIntOrNull()?.takeIf { it > 0 } ?: maxOf(all.size, 1)
        val num = q["pageNum"]?.toIntOrNull()?.takeIf { it > 0 } ?: 1
        return JsonObject().apply {
            addProperty("count", all.size)
            addProperty("pageNum", num)
            addProperty("pageTotal", (all.size + size - 1) / size)
            add("list", JsonArray().apply { all.drop((num - 1) * size).take(size).forEach { add(it) } })
        }
    }

    private fun hallOf(booth: JsonObject) = items("brandHalls").firstOrNull { it.str("id") == booth.str("brandHallId") }

    /** A hall list entry (Hall): exhibition halls count the booths of their brand halls. */
    private fun hall(h: JsonObject, field: String) = JsonObject().apply {
        listOf("id", "name", "logo").forEach { add(it, h.get(it)) }
        addProperty("boothCount", items("booths").count {
            (if (field == "brandHallId") it.str("brandHallId") else hallOf(it)?.str("exhibitionHallId")) == h.str("id")
        })
    }

    private fun booth(b: JsonObject, user: User?): JsonObject {
        val brand = hallOf(b)
        val hall = items("exhibitionHalls").firstOrNull { it.str("id") == brand?.str("exhibitionHallId") }
        val key = "0:" + b.str("id")
        return b.deepCopy().apply {
            addProperty("exhibitionHallId", hall?.str("id"))
            addProperty("exhibitionHallName", hall?.str("name"))
            addProperty("brandHallName", brand?.str("name"))
            addProperty("isFavorite", user?.favorites?.contains(key) == true)
            addProperty("favoriteCount", mUsers.values.count { it.favorites.contains(key) }.toString())
        }
    }

    private fun exhibit(e: JsonObject, user: User?): JsonObject {
        val b = items("booths").firstOrNull { it.str("id") == e.str("boothId") }?.let { booth(it, null) }
        return e.deepCopy().apply {
            addProperty("boothLogo", b?.str("logo"))
            addProperty("boothName", b?.str("name"))
            addProperty("boothNumber", b?.str("boothNumber"))
            addProperty("exhibitionHallName", b?.str("exhibitionHallName"))
            addProperty("brandHallName", b?.str("brandHallName"))
            addProperty("isFavorite", user?.favorites?.contains("1:" + e.str("id")) == true)
        }
    }

    /** Favourites (type=1) or browsing history (type=0) of one kind, newest first. */
    private fun bizOpps(u: User, kind: Int, q: Map<String, String>): JsonObject {
        val keys = when (q["type"]) {
            "1" -> u.favorites.map { it to 0L }
            "0" -> u.history.entries.map { it.key to it.value }
            else -> fail("data.0002", "类型错误")
        }.filter { it.first.startsWith("$kind:") }.reversed()
        val rows = keys.mapNotNull { (k, time) ->
            val id = k.substringAfter(':')
            if (kind == 0) {
                items("booths").firstOrNull { it.str("id") == id }?.let { booth(it, u) }
                    ?.apply { addProperty("boothId", id); addProperty("viewTime", time) }
            } else {
                items("exhibits").firstOrNull { it.str("id") == id }?.let { exhibit(it, u) }
                    ?.apply { addProperty("exhibitId", id); addProperty("time", time) }
            }
        }
        return page(rows, q)
    }

    companion object {
        const val SESSION = "SESSION"
    }
}
