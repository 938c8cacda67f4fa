/*
 * Keeps favourite ids as one JSON array string in a dedicated SharedPreferences file, and every
 * change reads the whole list and rewrites it.
 */
package com.pelnerel.go.util

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

/**
 * 收藏（按 id），纯本地存储。
 * 存成 JSON 数组字符串放在 SharedPreferences
 */
object FavoriteStore {
    private const val PREFS = "shuangxiugou_fav"
    private const val KEY = "ids"

    private fun sp(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun all(context: Context): List<Int> {
        val raw = sp(context).getString(KEY, null) ?: return emptyList()
        val arr = JSONArray(raw)
        return (0 until arr.length()).map { arr.getInt(it) }
    }

    fun contains(context: Context, id: Int): Boolean = all(context).contains(id)

    /** 加/取消收藏，返回最新是否收藏。 */
    fun toggle(context: Context, id: Int): Boolean {
        val list = all(context).toMutableList()
        // toggle only adds an id when it is absent, so the list holds each id once and remove
        // drops that single entry; toggling 7 twice on an empty list gives [7] and then [].
        val nowFav = if (list.contains(id)) { list.remove(id); false } else { list.add(id); true }
        save(context, list)
        return nowFav
    }

    private fun save(context: Context, list: List<Int>) {
        val arr = JSONArray()
        list.forEach { arr.put(it) }
        sp(context).edit().putString(KEY, arr.toString()).apply()
    }
}
