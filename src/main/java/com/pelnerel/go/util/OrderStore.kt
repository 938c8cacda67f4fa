/*
 * Persists orders as one JSON array in its own preferences file. Each change reads the full list
 * through all, edits it, and writes it back through save, so the field names in all and save must
 * match. The stored order is newest first because add prepends each order.
 */
package com.pelnerel.go.util

import android.content.Context
import android.content.SharedPreferences
import com.pelnerel.go.data.Order
import com.pelnerel.go.data.OrderItem
import org.json.JSONArray
import org.json.JSONObject

/** 订单持久化（以 JSON 存于 SharedPreferences） */
object OrderStore {
    private const val PREFS = "shuangxiugou_orders"
    private const val KEY = "orders"

    private fun sp(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** 按从新到旧返回已保存的订单 */
    fun all(context: Context): List<Order> {
        // A missing key yields an empty list rather than an error.
        val raw = sp(context).getString(KEY, null) ?: return emptyList()
        val arr = JSONArray(raw)
        val list = mutableListOf<Order>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            val itemsArr = o.getJSONArray("items")
            val items = mutableListOf<OrderItem>()
            for (j in 0 until itemsArr.length()) {
                val item = itemsArr.getJSONObject(j)
                // Each item holds productId, quantity and price, all read as integers.
                items.add(OrderItem(item.getInt("productId"), item.getInt("quantity"), item.getInt("price")))
            }
            list.add(Order(o.getString("id"), items, o.getInt("totalAmount"),
                o.getString("status"), o.getString("createTime")))
        }
        // 保存时新订单已在最前
        return list
    }

    /** 添加订单并保存（新订单放在最前） */
    fun add(context: Context, order: Order) {
        val list = all(context).toMutableList()
        // Putting the order at index 0 is what keeps all() returning the newest order first.
        list.add(0, order)
        save(context, list)
    }

    /** 更新订单状态 */
    fun updateStatus(context: Context, id: String, status: String) {
        // Every order whose id matches is updated. An unknown id leaves the list unchanged, but
        // the list is still rewritten.
        val list = all(context).map {
            if (it.id == id) it.copy(status = status) else it
        }
        save(context, list)
    }

    private fun save(context: Context, list: List<Order>) {
        val arr = JSONArray()
        list.forEach { o ->
            val itemsArr = JSONArray()
            o.items.forEach {
                itemsArr.put(JSONObject()
                    .put("productId", it.productId)
                    .put("quantity", it.quantity)
                    .put("price", it.price))
            }
            arr.put(JSONObject()
                .put("id", o.id)
                .put("totalAmount", o.totalAmount)
                .put("status", o.status)
                .put("createTime", o.createTime)
                .put("items", itemsArr))
        }
        // apply writes the list asynchronously, while the in-memory preferences show the new list
        // at once.
        sp(context).edit().putString(KEY, arr.toString()).apply()
    }
}
