/*
 * Keeps app settings, login state and search history in one private SharedPreferences file. Saving
 * cookies also rewrites the WebView cookie store for H5_URL, so stored and WebView cookies stay in
 * step. isLogin derives login state from two stored values: the cookie set and the user info JSON.
 * exit clears both. Search history is kept as a Gson JSON list with the newest entry first, capped
 * at MAX_WORD_SIZE entries, and every write goes through apply().
 */
package com.lorrenia.app.afair.utils

import android.content.Context
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.melvabex.mvvm_base.H5_URL
import com.melvabex.mvvm_base.utils.ConUtils
import com.melvabex.mvvm_base.utils.JSONUtil
import com.melvabex.mvvm_base.utils.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorrenia.app.afair.GLOBAL_TAG
import com.lorrenia.app.afair.model.SearchWord
import com.lorrenia.app.afair.model.UserInfo

/**
 * 存储公用类
 */
class SPUtils {

    companion object {

        /**
         * Every key in this class lives in this one preferences file, so renaming it would leave
         * existing stored values unread.
         */
        private const val APP_CONFIG = "app_config"

        /**
         * 公用的保存String字段
         * @param key
         * @param value
         */
        @JvmStatic
        fun saveString(key: String, value: String) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a following getString already sees the new value.
            val sp = ConUtils.mContext()
                    .getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE)
            val edit = sp.edit()
            edit.putString(key, value)
            edit.apply()
        }

        /**
         * 获取String的方法
         * @param key
         * @return
         */
        @JvmStatic
        fun getString(key: String): String {
            val sp = ConUtils.mContext()
                    .getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE)
            // A missing key and a stored empty string both come back as "", so callers cannot tell
            // them apart.
            return sp.getString(key, "") ?: ""
        }

        // 存储Cookie
        private const val COOKIE = "Cookie"


        /**
         * Persists the set first and then replaces the WebView cookies with it, so both stores
         * hold the same cookies after the call.
         */
        @JvmStatic
        fun saveCookie(cookies: HashSet<String>) {
            val sp = ConUtils.mContext()
                    .getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE)
            val edit = sp.edit()
            edit.putStringSet(COOKIE, cookies)
            edit.apply()
            // 同步Cookie
            syncCookie(ConUtils.mContext(), H5_URL, cookies)
        }

        /**
         * 用于WebView加载不同页面时让用户不用重新登陆
         * 同步Cookie[登陆用Cookie]
         * @param mContext
         * @param url
         * @param cookieTemp
         */
        @JvmStatic
        private fun syncCookie(mContext: Context, url: String, cookieTemp: HashSet<String>) {
            CookieSyncManager.createInstance(mContext)
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // This clears every WebView cookie, not just those for url, so afterwards only the
            // entries of cookieTemp remain. An empty set, as passed by exit, leaves the WebView
            // with no cookies at all.
            cookieManager.removeAllCookie()
            if (!cookieTemp.isEmpty()) {
                for (cookie in cookieTemp) {
                    LogUtils.d("webViewCookie", "set cookie for $url")
                    // Each set element is passed as one cookie string for the same url.
                    cookieManager.setCookie(url, cookie)
                }
            }
        }

        /**
         * Cookie信息
         * @return
         */
        @JvmStatic
        fun getCookie(): MutableSet<String>? {
            val sp = ConUtils.mContext()
                    .getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE)
            // Returns null only if cookies were never saved; after exit the stored value is an
            // empty set, not null.
            return sp.getStringSet(COOKIE, null)
        }

        // 用户信息
        private const val USER_INFO = "userInfo"

        /**
         * 保存用户登录信息
         * @param userInfo
         */
        @JvmStatic
        fun saveUserInfo(userInfo: UserInfo?) {
            // Passing null removes the entry, which makes getUserInfo return null and isLogin
            // return false.
            if (userInfo == null) {
                val sp = ConUtils.mContext()
                        .getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE)
                val edit = sp.edit()
                edit.remove(USER_INFO)
                edit.apply()
            } else {
                val sp = ConUtils.mContext()
                        .getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE)
                val edit = sp.edit()
                // The user is stored as a JSON string and read back by getUserInfo through
                // JSONUtil.jsonToObject.
                edit.putString(USER_INFO, JSONUtil.objectToJson(userInfo))
                edit.apply()
            }
        }

        /**
         * 获取用户信息
         * @return
         */
        @JvmStatic
        fun getUserInfo(): UserInfo? {
            val sp = ConUtils.mContext()
                    .getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE)
            val result = sp.getString(USER_INFO, "") ?: ""
            // An empty result means the key is absent, for example after saveUserInfo(null).
            return if (result.isEmpty()) {
                null
            } else JSONUtil.jsonToObject(result, UserInfo::class.java)
        }

        /**
         * 是否登陆
         * @return
         */
        @JvmStatic
        fun isLogin(): Boolean {
            val cookie = getCookie()
            // Both a non-empty cookie set and a stored user are required. A user saved with no
            // cookies, or cookies with no user, still counts as logged out.
            return !(cookie == null || cookie.isEmpty() || getUserInfo() == null)
        }

        /**
         * 首次进入的Key
         */
        private const val FIRST_OPEN = "fristOpen"


        /**
         * 判断是否是第一次进入
         *
         * @return
         */
        @JvmStatic
        fun isFirstOpen(): Boolean {
            // Defaults to true while the key is unset, so this stays true until saveFirstOpen
            // writes false.
            val sp = ConUtils.mContext()
                    .getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE)
            // 首次进入检测第一次
            return sp.getBoolean(FIRST_OPEN, true)
        }

        /**
         * 保存首次进入
         */
        @JvmStatic
        fun saveFirstOpen() {
            val sp = ConUtils.mContext()
                    .getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE)
            val edit = sp.edit()
            edit.putBoolean(FIRST_OPEN, false)
            edit.apply()
        }

        /**
         * 退出登录
         */
        @JvmStatic
        fun exit() {
            // Clearing the cookies also empties the WebView cookie store through syncCookie.
            // Either of these two steps alone already makes isLogin return false.
            saveCookie(HashSet())
            saveUserInfo(null)
        }

        /**
         * 历史搜索 *********************************************************************************************************************************************************************
         */

        // 标记
        private const val FIRST_IN = "first"


        // 记录的Key
        private const val ADDRESS = "address"
        private const val AD_CODE = "adCode"
        private const val COMMIT_TIME = "commit_time"
        private const val SAVE_TIME = "save_time"

        // 口令关键字
        private const val TKL_SYMBOL = "tkl_symbol"
        // 是否有消息的标签
        private const val MSG_TAG = "have_msg"


        // 扫描的RUL
        private const val SCAN_RESULT_INFO = "scan_result_info"
        private const val SCAN_TIME = "scan_time"



        private const val SEARCH_WORDS = "search_words"
        /**
         * Upper bound on stored history entries; saveSearchWord drops the oldest entry to stay
         * within it.
         */
        private const val MAX_WORD_SIZE = 20

        /**
         * 保存搜索某个关键字
         * @param word
         */
        fun saveSearchWord(word: String) {
            // 保存搜索的关键字进行缓存
            var word = word
            // The timestamp is taken at save time, so re-searching a word refreshes its time as
            // well as its position.
            val searchWord = SearchWord(word, System.currentTimeMillis())
            val oldWordList = getSaveSearchWord()
            val saveWords: MutableList<SearchWord>
            if (oldWordList == null) {
                saveWords = ArrayList()
            } else {
                saveWords = oldWordList as MutableList<SearchWord>
            }
            val index = isContainWord(saveWords, word)
            // A repeated word moves to the front and the size stays the same. For example, saving
            // "b" into [a, b, c] gives [b, a, c].
            if (index != -1) {
                saveWords.removeAt(index)
                saveWords.add(0, searchWord)
            } else if (saveWords.size < MAX_WORD_SIZE) {
                saveWords.add(0, searchWord)
            } else {
                // At the cap the last entry, which is the oldest because new ones are inserted at
                // index 0, is dropped before prepending. The list therefore stays at 20 entries.
                saveWords.removeAt(saveWords.size - 1)
                saveWords.add(0, searchWord)
            }
            try {
                // The anonymous TypeToken subclass keeps the generic element type List<SearchWord>
                // for Gson at runtime.
                word = Gson().toJson(saveWords, object : TypeToken<List<SearchWord>>() {

                }.type)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(GLOBAL_TAG, "Parse To Json String Error is " + e.message)
                // If serialization fails, the stored history is wiped rather than left unchanged.
                saveSearchWordString(null)
                return
            }

            saveSearchWordString(word)
        }

        /**
         * 判断在历史记录中是否有该数据
         *
         * @param searchWordList
         * @param key
         * @return
         */
        private fun isContainWord(searchWordList: List<SearchWord>, key: String): Int {
            // Linear scan using exact, case-sensitive string equality. It returns the first
            // matching index, or -1 if there is none.
            for (i in searchWordList!!.indices) {
                if (searchWordList[i].word == key) {
                    return i
                }
            }
            return -1
        }

        /**
         * 实际执行的保存搜索关键字的方法
         * @param words
         */
        private fun saveSearchWordString(words: String?) {
            val sp = ConUtils.mContext()
                    .getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE)
            val edit = sp.edit()
            // Per SharedPreferences, putting a null string is the same as removing the key.
            edit.putString(SEARCH_WORDS, words)
            edit.apply()
        }

        /**
         * 删除某个关键字
         *
         * @param word
         */
        fun deleteSearchWord(word: String) {
            val oldWordList = getSaveSearchWord()
            val saveWords: MutableList<SearchWord>
            if (oldWordList == null) {
                saveWords = ArrayList()
            } else {
                saveWords = oldWordList as MutableList<SearchWord>
            }
            // If the word is not present, the unchanged list is still serialized and written back.
            val index = isContainWord(saveWords, word)
            if (index != -1) {
                saveWords.removeAt(index)
            }
            var wordsStr: String
            try {
                wordsStr = Gson().toJson(saveWords, object : TypeToken<List<SearchWord>>() {

                }.type)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(GLOBAL_TAG, "Parse To Json String Error is " + e.message)
                saveSearchWordString(null)
                return
            }

            saveSearchWordString(wordsStr)
        }

        /**
         * 清除所有的历史记录
         */
        fun clearSearchWord() {
            val sp = ConUtils.mContext()
                    .getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE)
            val edit = sp.edit()
            // Writing null removes the key, so getSaveSearchWord returns null afterwards.
            edit.putString(SEARCH_WORDS, null)
            edit.apply()
        }

        /**
         * 获取保存的过去搜索的关键字
         * @return
         */
        fun getSaveSearchWord(): List<SearchWord>? {
            val sp = ConUtils.mContext()
                    .getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE)
            val wordsJson = sp.getString(SEARCH_WORDS, null)
            var searchWords: List<SearchWord>? = null
            // An absent or empty value skips parsing and returns null.
            if (wordsJson != null && !wordsJson.isEmpty()) {
                try {
                    searchWords = Gson().fromJson<List<SearchWord>>(wordsJson, object : TypeToken<List<SearchWord>>() {

                    }.type)
                } catch (e: Exception) {
                    // Malformed JSON is logged and treated as having no history. The next
                    // saveSearchWord then overwrites it with a fresh list.
                    e.printStackTrace()
                    Log.e(GLOBAL_TAG, "Json Parse Error is " + e.message)
                }

            }
            // Callers such as saveSearchWord and deleteSearchWord treat null as an empty history.
            return searchWords
        }

        /**
         * 历史搜索 *********************************************************************************************************************************************************************
         */
    }
}
