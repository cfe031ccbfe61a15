/*
 * Wraps one shared Gson for converting whole objects, and uses org.json to read one top-level key
 * as a given type.
 */
package com.melvabex.mvvm_base.utils

import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 * JSON 工具
 */
object JSONUtil {

    private val mGson = Gson()

    fun <T> jsonToObject(json: String, clazz: Class<T>): T = mGson.fromJson(json, clazz)

    fun objectToJson(obj: Any): String = mGson.toJson(obj)

    /**
     * 取 JSON 对象中 key 的值并转成 clazz（基本类型按其包装类处理）；没有该值或类型不符时返回 null
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getJsonObjectValue(json: String, key: String, clazz: Class<T>): T? {
        return try {
            val obj = JSONObject(json)
            if (!obj.has(key) || obj.isNull(key)) return null
            // javaObjectType maps primitive classes to their wrappers, so int.class and Integer
            // both take the getInt branch.
            val type = clazz.kotlin.javaObjectType
            val value: Any = when (type) {
                String::class.javaObjectType -> obj.getString(key)
                Int::class.javaObjectType -> obj.getInt(key)
                Long::class.javaObjectType -> obj.getLong(key)
                Double::class.javaObjectType -> obj.getDouble(key)
                Boolean::class.javaObjectType -> obj.getBoolean(key)
                else -> obj.get(key)
            }
            // getInt and its siblings coerce, so "12" reads as 12 and a value that can't convert
            // throws JSONException, giving null. The instance check only decides the else branch,
            // where a value of another type also gives null.
            if (type.isInstance(value)) value as T else null
        } catch (e: JSONException) {
            null
        }
    }
}
