/*
 * Keeps a running vote count in app-private SharedPreferences, awards points and logs an analytics
 * event for each vote, and sends each vote to the backend on a separate thread. The local count is
 * returned at once, while cloudTotal reads the server count on the IO dispatcher.
 */
package com.pelnerel.go.util

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 本地投票总数。挂到 SharedPreferences，每次投票 +1。
 */
object VoteStore {
    private const val PREFS = "shuangxiugou_prefs"
    private const val KEY_TOTAL = "total_votes"

    fun total(context: Context): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_TOTAL, 0)

    /** 云端真实票数 */
    suspend fun cloudTotal(target: String): Int? =
        withContext(Dispatchers.IO) { KgClient.fetchVotes(target) }

    fun add(context: Context): Int {
        // Votes without a specific target are recorded as type generic with an empty id and name.
        return add(context, "generic", "", "")
    }

    /** 本地 +1 并尝试同步一票到云端（targetType/targetId 记到后端） */
    fun add(
        context: Context,
        targetType: String,
        targetId: String,
        targetName: String,
    ): Int {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing key reads as 0, so the first vote returns 1, and a stored 4 returns 5.
        val next = sp.getInt(KEY_TOTAL, 0) + 1
        sp.edit().putInt(KEY_TOTAL, next).apply()
        PointsStore.add(context, PointsStore.POINTS_VOTE)
        Analytics.track("vote", mapOf("total" to next, "targetType" to targetType))
        // 后台同步，失败不影响本地
        Thread {
            KgClient.submitVote(targetType, targetId, targetName)
        }.start()
        return next
    }
}
