package com.pelnerel.go.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.pelnerel.go.R
import com.pelnerel.go.data.CommunityPost
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.util.CommunityStore
import com.pelnerel.go.util.IdentityStore
import kotlinx.coroutines.launch

/** 双休社区：本地帖 + 云端帖 + 示例帖；发帖需先完成手机号验证。 */
class CommunityActivity : AppCompatActivity() {

    /** 最近一次拉到的云端帖（拉取前为空，本地部分先显示） */
    private var cloud: List<CommunityPost> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community)
        IdentityStore.load(this)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_post).setOnClickListener { post() }
        load()
    }

    private fun load() {
        show()
        lifecycleScope.launch {
            cloud = CommunityStore.cloudPosts()
            show()
        }
    }

    private fun show() {
        val posts = CommunityStore.merge(CommunityStore.userPosts(this), cloud) + SampleData.communityPosts
        val container = findViewById<LinearLayout>(R.id.post_container)
        container.removeAllViews()
        for (p in posts) {
            val v = layoutInflater.inflate(R.layout.item_post, container, false)
            v.findViewById<TextView>(R.id.tv_author).text = if (p.mine) "${p.author} · 我发布的" else p.author
            v.findViewById<TextView>(R.id.tv_time).text = if (p.pending) "${p.time} · 审核中" else p.time
            v.findViewById<TextView>(R.id.tv_title).text = p.title
            v.findViewById<TextView>(R.id.post_body).text = p.content
            val btnLike = v.findViewById<MaterialButton>(R.id.btn_like)
            var likes = p.likes
            btnLike.text = "👍 $likes"
            btnLike.setOnClickListener {
                // 云端帖（merge 后 id = 100000 + 云端 id）走云端点赞，其余只在本屏 +1
                if (p.id >= 100000) {
                    lifecycleScope.launch {
                        val n = CommunityStore.likeCloud(p.id - 100000)
                        if (n != null) btnLike.text = "👍 $n"
                        else Snackbar.make(findViewById(R.id.root), "点赞失败，请稍后重试", Snackbar.LENGTH_SHORT).show()
                    }
                } else {
                    likes++
                    btnLike.text = "👍 $likes"
                }
            }
            container.addView(v)
        }
    }

    private fun post() {
        if (!IdentityStore.isVerified) {
            Snackbar.make(findViewById(R.id.root), "发帖需要先完成手机号验证", Snackbar.LENGTH_LONG)
                .setAction("去验证") {
                    startActivity(Intent(this, VerifyActivity::class.java))
                }.show()
            return
        }
        val etTitle = EditText(this).apply { hint = "标题" }
        val etContent = EditText(this).apply { hint = "说说你发现的双休好厂或供应链问题…"; minLines = 3 }
        val form = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            val pad = (20 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, 0)
            addView(etTitle); addView(etContent)
        }
        AlertDialog.Builder(this)
            .setTitle("发布帖子")
            .setView(form)
            .setPositiveButton("发布") { _, _ ->
                val title = etTitle.text.toString().trim()
                val content = etContent.text.toString().trim()
                if (title.isEmpty() || content.isEmpty()) {
                    Snackbar.make(findViewById(R.id.root), "标题和内容都需要填写", Snackbar.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                lifecycleScope.launch {
                    val synced = CommunityStore.addPost(this@CommunityActivity, title, content,
                        IdentityStore.nickname.ifBlank { "我" })
                    Snackbar.make(findViewById(R.id.root),
                        if (synced) "发布成功，已同步到社区" else "已发布，暂存本机（云端同步失败）",
                        Snackbar.LENGTH_SHORT).show()
                    load()
                }
                // addPost saves the post locally before its cloud call suspends, so it shows at once.
                show()
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
