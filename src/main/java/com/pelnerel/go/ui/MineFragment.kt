/*
 * Builds the personal-centre screen: a set of entries that each launch an activity, an update
 * check, and a version line from BuildConfig. It also shows the vote total, the points and the
 * level with progress toward the next level. Those figures are read from VoteStore and PointsStore
 * in onCreateView and again in onResume, so changes made elsewhere show up on return.
 */
package com.pelnerel.go.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.pelnerel.go.BuildConfig
import com.pelnerel.go.R
import com.pelnerel.go.util.PointsStore
import com.pelnerel.go.util.UpdateChecker
import com.pelnerel.go.util.VoteStore

class MineFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_mine, container, false)
        root.findViewById<View>(R.id.btn_join).setOnClickListener {
            // Joining as a merchant only shows a message; no screen is opened.
            Snackbar.make(root, "商家入驻通道即将上线，敬请期待", Snackbar.LENGTH_SHORT).show()
        }
        root.findViewById<View>(R.id.entry_orders).setOnClickListener {
            startActivity(Intent(requireContext(), OrderListActivity::class.java)) }
        root.findViewById<View>(R.id.entry_fav).setOnClickListener {
            startActivity(Intent(requireContext(), FavoriteActivity::class.java)) }
        root.findViewById<View>(R.id.entry_coupon).setOnClickListener {
            startActivity(Intent(requireContext(), CouponActivity::class.java)) }
        root.findViewById<View>(R.id.entry_address).setOnClickListener {
            startActivity(Intent(requireContext(), AddressManageActivity::class.java)) }
        root.findViewById<View>(R.id.entry_community).setOnClickListener {
            startActivity(Intent(requireContext(), CommunityActivity::class.java)) }
        root.findViewById<View>(R.id.entry_help).setOnClickListener {
            startActivity(Intent(requireContext(), HelpActivity::class.java)) }
        root.findViewById<View>(R.id.entry_official_site).setOnClickListener {
            startActivity(Intent(requireContext(), WebsiteActivity::class.java)) }
        root.findViewById<View>(R.id.entry_check_update).setOnClickListener {
            // activity?.let skips the check when the fragment is detached; the second argument is
            // passed as false.
            activity?.let { UpdateChecker.check(it, false) }
        }
        root.findViewById<TextView>(R.id.tv_version).text =
            "双休购 v${BuildConfig.VERSION_NAME} · 让休息成为企业的竞争力"

        refreshVoteTotal(root)
        return root
    }

    override fun onResume() {
        super.onResume()
        view?.let { refreshVoteTotal(it) }
    }

    private fun refreshVoteTotal(root: View) {
        // Both stores are read afresh on every refresh instead of being cached in the fragment.
        val total = VoteStore.total(requireContext())
        val points = PointsStore.total(requireContext())
        val level = PointsStore.level(points)
        root.findViewById<TextView>(R.id.tv_vote_total).text = "累计为双休投出 $total 票"
        root.findViewById<TextView>(R.id.tv_points).text = "积分 $points · 等级「$level」"

        // 积分等级进度
        val next = PointsStore.nextLevel(points)
        val levelStart = PointsStore.currentLevelStart(points)
        val pb = root.findViewById<ProgressBar>(R.id.pb_points)
        val tv = root.findViewById<TextView>(R.id.tv_points_progress)
        if (next > 0) {
            // Progress is measured within the current level: with levelStart 100, next 300 and
            // points 150, it is 50 / 200 = 25 %. coerceAtLeast(1) avoids dividing by zero if next
            // equals levelStart, and coerceIn keeps the bar within 0–100.
            val pct = (((points - levelStart).toFloat() / (next - levelStart).coerceAtLeast(1)) * 100)
                .toInt().coerceIn(0, 100)
            pb.max = 100; pb.progress = pct; pb.visibility = View.VISIBLE
            // Names the level reached at the next threshold and the points still missing, for
            // example 300 − 150 = 150.
            tv.text = "距下一级「${PointsStore.level(next)}」还差 ${next - points} 分"
        } else {
            // At the top level the bar is hidden and a fixed message replaces the progress text.
            pb.visibility = View.GONE
            tv.text = "已达最高等级「双休守护者」"
        }
    }
}
