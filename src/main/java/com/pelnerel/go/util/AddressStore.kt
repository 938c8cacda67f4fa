package com.pelnerel.go.util

import android.content.Context
import android.content.SharedPreferences
import com.pelnerel.go.data.Address
import com.pelnerel.go.data.SampleData
import org.json.JSONArray
import org.json.JSONObject

/**
 * 收货地址，纯本地存储（JSON 数组存于 SharedPreferences）。
 * 从未保存过时以 SampleData.defaultAddress 为初始地址；id 形如 "A0001"。
 */
object AddressStore {
    private const val PREFS = "shuangxiugou_address"
    private const val KEY = "addresses"

    private fun sp(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun all(context: Context): List<Address> {
        val raw = sp(context).getString(KEY, null) ?: return listOf(SampleData.defaultAddress)
        val arr = JSONArray(raw)
        return (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            Address(o.getString("id"), o.getString("name"), o.getString("phone"),
                o.getString("detail"), o.getBoolean("isDefault"))
        }
    }

    /** 新增地址；地址簿为空时它成为默认地址。 */
    fun add(context: Context, name: String, phone: String, detail: String) {
        val list = all(context)
        val next = (list.maxOfOrNull { it.id.drop(1).toIntOrNull() ?: 0 } ?: 0) + 1
        save(context, list + Address("A%04d".format(next), name, phone, detail, list.isEmpty()))
    }

    fun setDefault(context: Context, id: String) =
        save(context, all(context).map { it.copy(isDefault = it.id == id) })

    /** 删除地址；删掉的是默认地址时，剩下的第一条成为默认。 */
    fun remove(context: Context, id: String) {
        val rest = all(context).filter { it.id != id }
        save(context, if (rest.any { it.isDefault }) rest
            else rest.mapIndexed { i, a -> if (i == 0) a.copy(isDefault = true) else a })
    }

    fun getDefault(context: Context): Address? = all(context).firstOrNull { it.isDefault }

    private fun save(context: Context, list: List<Address>) {
        val arr = JSONArray()
        list.forEach { a ->
            arr.put(JSONObject().put("id", a.id).put("name", a.name).put("phone", a.phone)
                .put("detail", a.detail).put("isDefault", a.isDefault))
        }
        sp(context).edit().putString(KEY, arr.toString()).apply()
    }
}
