/*
 * Tracks coupon ids in two JSON arrays in their own SharedPreferences file: one for claimed
 * coupons and one for coupons used in an order. claim refuses an id that is already in the claimed
 * list, while use only appends to the used list and leaves the claimed list untouched, so a used
 * coupon still counts as claimed.
 */
package com.pelnerel.go.util

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

/**
 * 优惠券领取记录（按券 id）。防止重复领取的本地轻量存储。
 */
object CouponStore {
    private const val PREFS = "shuangxiugou_coupon"
    private const val KEY = "claimed"
    private const val KEY_USED = "used"

    private fun sp(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun claimed(context: Context): List<Int> {
        val raw = sp(context).getString(KEY, null) ?: return emptyList()
        val arr = JSONArray(raw)
        return (0 until arr.length()).map { arr.getInt(it) }
    }

    fun contains(context: Context, id: Int): Boolean = claimed(context).contains(id)

    /** 领取。已领过返回 false；成功返回 true。 */
    fun claim(context: Context, id: Int): Boolean {
        if (contains(context, id)) return false
        val list = claimed(context).toMutableList().apply { add(id) }
        val arr = JSONArray()
        list.forEach { arr.put(it) }
        sp(context).edit().putString(KEY, arr.toString()).apply()
        return true
    }

    /** 下单用掉的券：仍算已领取（不能再领），结算页不再列出。 */
    fun used(context: Context): List<Int> {
        // A missing key is read as an empty array, so no coupon counts as used yet.
        val arr = JSONArray(sp(context).getString(KEY_USED, "[]"))
        return (0 until arr.length()).map { arr.getInt(it) }
    }

    fun use(context: Context, id: Int) {
        val arr = JSONArray(sp(context).getString(KEY_USED, "[]")).put(id)
        sp(context).edit().putString(KEY_USED, arr.toString()).apply()
    }
}
