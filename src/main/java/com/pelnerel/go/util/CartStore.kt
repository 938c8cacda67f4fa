package com.pelnerel.go.util

import android.content.Context
import android.content.SharedPreferences
import com.pelnerel.go.data.CartItem
import org.json.JSONArray
import org.json.JSONObject

/**
 * 购物车（按商品 id 一行），纯本地存储。
 * 存成 JSON 数组字符串放在 SharedPreferences，顺序为首次加入的顺序。
 */
object CartStore {
    private const val PREFS = "shuangxiugou_cart"
    private const val KEY = "items"

    private fun sp(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun all(context: Context): List<CartItem> {
        val raw = sp(context).getString(KEY, null) ?: return emptyList()
        val arr = JSONArray(raw)
        return (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            CartItem(o.getInt("productId"), o.getInt("quantity"))
        }
    }

    /** 件数合计（购物车角标） */
    fun count(context: Context): Int = all(context).sumOf { it.quantity }

    /** 加入购物车；已有该商品则累加数量。 */
    fun add(context: Context, productId: Int, quantity: Int) {
        val list = all(context)
        save(context, if (list.any { it.productId == productId }) {
            list.map { if (it.productId == productId) it.copy(quantity = it.quantity + quantity) else it }
        } else {
            list + CartItem(productId, quantity)
        })
    }

    /** 设置数量；0 或以下即移除该行（CartAdapter 在数量 1 时减号传 0）。 */
    fun update(context: Context, productId: Int, quantity: Int) {
        if (quantity <= 0) return remove(context, productId)
        save(context, all(context).map { if (it.productId == productId) it.copy(quantity = quantity) else it })
    }

    fun remove(context: Context, productId: Int) =
        save(context, all(context).filter { it.productId != productId })

    fun clear(context: Context) = save(context, emptyList())

    private fun save(context: Context, list: List<CartItem>) {
        val arr = JSONArray()
        list.forEach { arr.put(JSONObject().put("productId", it.productId).put("quantity", it.quantity)) }
        sp(context).edit().putString(KEY, arr.toString()).apply()
    }
}
