/*
 * Keeps a running points total in private SharedPreferences and maps any total onto four tiers at
 * thresholds 100, 500 and 1000.
 */
package com.pelnerel.go.util

import android.content.Context

/** Minimal local points store for Pelnerel.Go. */
object PointsStore {
    private const val PREFS = "shuangxiugou_prefs"
    private const val KEY_POINTS = "total_points"

    const val POINTS_VOTE = 10
    const val POINTS_CORROBORATE = 10
    const val POINTS_FEEDBACK_TIP = 20
    const val POINTS_FEEDBACK_VERIFIED = 50

    fun total(context: Context): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_POINTS, 0)

    /**
     * Reads, adds and saves with asynchronous apply, returning the new total, so 90 plus
     * POINTS_VOTE gives 100; delta may be negative.
     */
    fun add(context: Context, delta: Int): Int {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val next = sp.getInt(KEY_POINTS, 0) + delta
        sp.edit().putInt(KEY_POINTS, next).apply()
        return next
    }

    fun level(points: Int): String = when {
        points >= 1000 -> "双休守护者"
        points >= 500 -> "供应链侦探"
        points >= 100 -> "真相挖掘者"
        else -> "消费投票人"
    }

    /**
     * Returns -1 at the top tier, which has no next threshold; 250 gives 500.
     */
    fun nextLevel(points: Int): Int = when {
        points >= 1000 -> -1
        points >= 500 -> 1000
        points >= 100 -> 500
        else -> 100
    }

    /**
     * Returns the tier's lower bound, so 250 gives 100.
     */
    fun currentLevelStart(points: Int): Int = when {
        points >= 1000 -> 1000
        points >= 500 -> 500
        points >= 100 -> 100
        else -> 0
    }
}
