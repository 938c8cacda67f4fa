/*
 * Keeps a user's own enterprise feedback as one JSON array string in SharedPreferences and merges
 * it with bundled sample feedback and with feedback fetched from the cloud. addFeedback first
 * works out the points, then prepends the new entry and saves the whole list, credits the points
 * to PointsStore, and finally sends the feedback to KgClient on a background thread. userFeedbacks
 * and save must use the same preference key and the same JSON field names, because the whole list
 * is read back and written again on every add.
 */
package com.pelnerel.go.util

import android.content.Context
import com.pelnerel.go.data.Feedback
import com.pelnerel.go.data.SampleData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 企业反馈与可信度积分的存储
 */
object FeedbackStore {

    /**
     * IdentityStore uses this same preferences file, but its keys differ from this one.
     */
    private const val PREFS = "shuangxiugou_prefs"
    private const val KEY = "feedbacks"

    /** 合并用户提交的反馈与示例数据后返回 */
    fun all(context: Context, enterpriseName: String): List<Feedback> {
        val samples = SampleData.feedbacks[enterpriseName] ?: emptyList()
        val user = userFeedbacks(context).filter { it.enterpriseName == enterpriseName }
        // The user's entries come first and the sample entries after them, and samples are never
        // written to storage.
        return user + samples
    }

    /** 拉取云端反馈（取不到时返回空列表） */
    suspend fun cloud(enterpriseName: String): List<Feedback> =
        withContext(Dispatchers.IO) {
            // A null from the fetch, meaning nothing came back, becomes an empty list, so callers
            // can always merge the result.
            KgClient.fetchFeedback(enterpriseName) ?: emptyList()
        }

    /** 合并本地与云端反馈（相同 content 去重，按可信度从高到低） */
    fun merge(local: List<Feedback>, cloud: List<Feedback>): List<Feedback> {
        val seen = mutableSetOf<String>()
        // Cloud entries come first, so when contents collide the cloud copy is kept, since
        // seen.add returns false for a repeat. For example, cloud [A] and local [A, B] give [A
        // from cloud, B], which is then sorted.
        return (cloud + local)
            .filter { seen.add(it.content) }
            .sortedByDescending { it.credibility }
    }

    /**
     * 添加一条反馈。
     * 返回获得的积分（已验证的在职员工 50，其他 20，再加佐证奖励）。
     */
    fun addFeedback(
        context: Context,
        enterpriseName: String,
        isEmployee: Boolean,
        verifyMethod: String,
        verified: Boolean,
        rating: Int,
        content: String
    ): Int {
        val base = if (isEmployee && verified) PointsStore.POINTS_FEEDBACK_VERIFIED else PointsStore.POINTS_FEEDBACK_TIP
        // This is computed before the new entry is saved, so a feedback cannot corroborate itself.
        val corroborationBoost = corroborationBonus(context, enterpriseName, rating)
        val points = base + corroborationBoost

        val list = userFeedbacks(context).toMutableList()
        // The new id is the largest stored user id plus one, so stored ids 3 and 7 give 8, and an
        // empty store gives 1. Sample ids are not considered.
        val id = (list.maxOfOrNull { it.id } ?: 0) + 1
        // The timestamp has no year, only month, day and time.
        val time = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date())
        // Index 0 keeps the stored list newest first.
        list.add(0, Feedback(id, enterpriseName, isEmployee, verifyMethod, verified, rating, content, time))
        save(context, list)

        PointsStore.add(context, points)
        // 后台异步提交到云端（本地已保存）
        Thread {
            KgClient.submitFeedback(enterpriseName, isEmployee, verifyMethod, verified, rating, content)
        }.start()
        return points
    }

    /** 好评（≥4）且该企业已有好评时，加 10 分佐证奖励 */
    fun corroborationBonus(context: Context, enterpriseName: String, rating: Int): Int {
        // Ratings below 4 return 0 before any storage is read.
        if (rating < 4) return 0
        // Both sample and user feedback count as an existing good review.
        val existing = all(context, enterpriseName)
        return if (existing.any { it.rating >= 4 }) PointsStore.POINTS_CORROBORATE else 0
    }

    // ── 内部实现 ────────────────────────────────────

    private fun userFeedbacks(context: Context): List<Feedback> {
        // With no stored value the result is empty; a stored string that is not a JSON array makes
        // JSONArray throw.
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY, null) ?: return emptyList()
        val arr = JSONArray(raw)
        return (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            // The field names here must match those written in save.
            Feedback(o.getInt("id"), o.getString("enterpriseName"), o.getBoolean("isEmployee"),
                o.getString("verifyMethod"), o.getBoolean("verified"), o.getInt("rating"),
                o.getString("content"), o.getString("time"))
        }
    }

    private fun save(context: Context, list: List<Feedback>) {
        val arr = JSONArray()
        list.forEach { f ->
            arr.put(JSONObject().apply {
                put("id", f.id); put("enterpriseName", f.enterpriseName)
                put("isEmployee", f.isEmployee); put("verifyMethod", f.verifyMethod)
                put("verified", f.verified); put("rating", f.rating)
                put("content", f.content); put("time", f.time)
            })
        }
        // This rewrites the whole list; apply commits it asynchronously.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY, arr.toString()).apply()
    }
}
