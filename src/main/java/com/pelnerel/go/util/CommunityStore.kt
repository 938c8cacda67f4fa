/*
 * Keeps the user's own community posts as a JSON array string under one SharedPreferences key and
 * reaches the cloud through KgClient. addPost reads the stored list, prepends the new post, saves
 * it, then uploads it on the IO dispatcher, so the local copy exists even if the upload fails.
 * merge combines cloudPosts results with userPosts output into one de-duplicated list.
 */
package com.pelnerel.go.util

import android.content.Context
import com.pelnerel.go.data.CommunityPost
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** 社区帖子：本地发帖存在 SharedPreferences，并同步到云端。 */
object CommunityStore {
    private const val PREFS = "shuangxiugou_prefs"
    private const val KEY = "community_posts"

    fun userPosts(context: Context): List<CommunityPost> {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY, null) ?: return emptyList()
        val arr = JSONArray(raw)
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // 只存了前六个字段，其余取默认值
            CommunityPost(o.getInt("id"), o.getString("author"), o.getString("title"),
                o.getString("content"), o.getInt("likes"), o.getString("time"))
        }
    }

    /** 发一条新帖到最前面。返回是否也发到云端成功（失败保留本地）。 */
    suspend fun addPost(context: Context, title: String, content: String,
                        author: String = "我"): Boolean {
        val list = userPosts(context).toMutableList()
        // Ids continue from the largest stored one and start at 1001 when the list is empty; with
        // stored ids 1001 and 1004 the new post gets 1005.
        val newId = (list.maxOfOrNull { it.id } ?: 1000) + 1
        val time = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date())
        // 新帖放在最前面，时间精确到分钟
        list.add(0, CommunityPost(newId, author, title, content, likes = 0,
            time = time, mine = true, pending = true))
        save(context, list)
        // 同步发到云端（默认作者 "我" 以空昵称提交）；本地已先保存
        return withContext(Dispatchers.IO) {
            // The Boolean from submitPost is returned unchanged, and the local save above is not
            // undone when it is false.
            KgClient.submitPost(title, content, "", if (author == "我") "" else author)
        }
    }

    /** 拉云端帖子。 */
    suspend fun cloudPosts(): List<CommunityPost> = withContext(Dispatchers.IO) {
        KgClient.fetchPosts() ?: emptyList()
    }

    /** 合并：云端帖 + 本地发过的帖，按内容去重。 */
    fun merge(local: List<CommunityPost>, cloud: List<CommunityPost>): List<CommunityPost> {
        val seen = LinkedHashSet<String>()
        val out = ArrayList<CommunityPost>()
        // 云端帖 id 统一 +100000，避开本地发的小 id
        for (p in cloud.map { it.copy(id = 100000 + it.id) } + local) {
            // Cloud posts are iterated first, so when a local post has the same content as a cloud
            // one the cloud copy is kept and the local one is dropped; the order is otherwise
            // preserved.
            if (seen.add(p.content)) out += p
        }
        return out
    }

    /** 云端点赞，返回 likePost 的结果。 */
    suspend fun likeCloud(id: Int): Int? = withContext(Dispatchers.IO) {
        KgClient.likePost(id)
    }

    private fun save(context: Context, list: List<CommunityPost>) {
        val arr = JSONArray()
        list.forEach { p ->
            arr.put(JSONObject().apply {
                // Only these six fields are written, so mine and pending are not kept across
                // a save and reload.
                put("id", p.id); put("author", p.author); put("title", p.title)
                put("content", p.content); put("likes", p.likes); put("time", p.time)
            })
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY, arr.toString()).apply()
    }
}
