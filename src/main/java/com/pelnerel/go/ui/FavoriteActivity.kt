/*
 * Lists saved favorites as a two-column grid. Stored ids are resolved through SampleData.byId, and
 * ids it cannot resolve are dropped. Rendering happens once, in onCreate, so changes made
 * elsewhere show only when the activity is recreated. Tapping an item opens its detail page, and
 * the vote button records a vote through VoteStore.
 */
package com.pelnerel.go.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.pelnerel.go.R
import com.pelnerel.go.adapter.ProductAdapter
import com.pelnerel.go.data.Product
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.util.FavoriteStore
import com.pelnerel.go.util.VoteStore

/** 收藏夹：展示已收藏的产品 */
class FavoriteActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        render()
    }

    private fun render() {
        val rv = findViewById<RecyclerView>(R.id.rv_fav)
        val empty = findViewById<View>(R.id.empty_view)
        // mapNotNull drops ids that byId cannot resolve, so an id for a product that no longer
        // exists is simply not shown.
        val items: List<Product> = FavoriteStore.all(this).mapNotNull { SampleData.byId(it) }

        // The empty view depends on resolved items, so it appears even when the store holds only
        // unresolvable ids.
        if (items.isEmpty()) {
            rv.visibility = View.GONE; empty.visibility = View.VISIBLE
            return
        }
        rv.visibility = View.VISIBLE; empty.visibility = View.GONE
        rv.layoutManager = GridLayoutManager(this, 2)
        rv.adapter = ProductAdapter(
            items,
            onItemClick = { p -> startActivity(Intent(this, ProductDetailActivity::class.java).putExtra("productId", p.id)) },
            onVote = { p ->
                val n = VoteStore.add(this, "product", p.id.toString(), p.name)
                Snackbar.make(findViewById(R.id.root), "你已为双休投出第 $n 票！", Snackbar.LENGTH_SHORT).show()
            }
        )
    }
}
