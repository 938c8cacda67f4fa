/*
 * Lets the user add, delete and mark a default shipping address kept in local storage through
 * AddressStore. onCreate wires the back and add buttons, then calls render, which clears the list
 * container and inflates one row per stored address. Each row's buttons and the add dialog's save
 * button write to AddressStore first and then call render again, so the list is rebuilt from the
 * store after every change. showAddDialog saves only when all three trimmed fields are non-empty.
 */
package com.pelnerel.go.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.pelnerel.go.R
import com.pelnerel.go.data.Address
import com.pelnerel.go.util.AddressStore

/**
 * 收货地址管理:增删本地地址、设置默认地址.
 *
 * 地址为本地存储(见AddressStore).
 */
class AddressManageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_manage)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_add).setOnClickListener { showAddDialog() }
        render()
    }

    private fun render() {
        val container = findViewById<LinearLayout>(R.id.address_container)
        val emptyView = findViewById<View>(R.id.empty_view)
        // render is called again after every change, so old rows must be cleared first or each
        // redraw would append duplicates.
        container.removeAllViews()
        val addresses: List<Address> = AddressStore.all(this)
        // The container was already cleared, so returning here leaves only the empty view visible
        // with no stale rows.
        if (addresses.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            return
        }
        emptyView.visibility = View.GONE
        for (address in addresses) {
            val view = layoutInflater.inflate(R.layout.item_address, container, false)
            view.findViewById<TextView>(R.id.tv_name).text = address.name
            view.findViewById<TextView>(R.id.tv_phone).text = address.phone
            view.findViewById<TextView>(R.id.tv_detail).text = address.detail
            val tvDefault = view.findViewById<TextView>(R.id.tv_default)
            // The badge is shown only on rows whose address has isDefault set.
            tvDefault.visibility = if (address.isDefault) View.VISIBLE else View.GONE
            view.findViewById<MaterialButton>(R.id.btn_default).setOnClickListener {
                // Only the id goes to the store, which decides which address becomes default;
                // render then re-reads the store so the badge moves to the new row.
                AddressStore.setDefault(this, address.id)
                render()  // 默认标记变化,重绘列表
            }
            view.findViewById<MaterialButton>(R.id.btn_delete).setOnClickListener {
                // The row is not removed by hand; render rebuilds the list without the deleted
                // address.
                AddressStore.remove(this, address.id)
                Snackbar.make(findViewById(R.id.root), "已删除地址", Snackbar.LENGTH_SHORT).show()
                render()
            }
            container.addView(view)
        }
    }

    /** 弹出新增地址表单 */
    private fun showAddDialog() {
        // The view is inflated with no parent because the dialog supplies its own container
        // through setView.
        val dialogView = layoutInflater.inflate(R.layout.dialog_add_address, null)
        val etName = dialogView.findViewById<EditText>(R.id.et_name)
        val etPhone = dialogView.findViewById<EditText>(R.id.et_phone)
        val etDetail = dialogView.findViewById<EditText>(R.id.et_detail)

        AlertDialog.Builder(this)
            .setTitle("新增收货地址")
            .setView(dialogView)
            .setPositiveButton("保存") { _, _ ->
                val name = etName.text.toString().trim()
                val phone = etPhone.text.toString().trim()
                val detail = etDetail.text.toString().trim()
                // The inputs are trimmed first, so a name of only spaces counts as empty and
                // nothing is saved.
                if (name.isEmpty() || phone.isEmpty() || detail.isEmpty()) {
                    Snackbar.make(findViewById(R.id.root), "请完整填写地址信息", Snackbar.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // After the new address is stored, render redraws the list so the new entry
                // appears.
                AddressStore.add(this, name, phone, detail)
                Snackbar.make(findViewById(R.id.root), "地址已保存", Snackbar.LENGTH_SHORT).show()
                render()
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
