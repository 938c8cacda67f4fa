/*
 * Lists SampleData.enterprises vertically through MerchantAdapter and offers a button to the
 * enterprise directory. Item taps open the enterprise's detail screen, and vote taps record a vote
 * and report its number. This screen shows no running total, so nothing is refreshed after a vote.
 */
package com.pelnerel.go.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.pelnerel.go.R
import com.pelnerel.go.adapter.MerchantAdapter
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.util.VoteStore

class MerchantFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_merchant, container, false)
        root.findViewById<View>(R.id.btn_directory).setOnClickListener {
            startActivity(Intent(requireContext(), EnterpriseDirectoryActivity::class.java))
        }
        val rv = root.findViewById<RecyclerView>(R.id.rv_merchants)
        rv.layoutManager = LinearLayoutManager(requireContext())
        // Both callbacks identify the enterprise only by its name: it is passed under "enterprise"
        // for details, and used as both id and label for the vote of type "enterprise".
        rv.adapter = MerchantAdapter(
            SampleData.enterprises,
            onItemClick = { e ->
                startActivity(Intent(requireContext(), EnterpriseDetailActivity::class.java)
                    .putExtra("enterprise", e.name))
            },
            onVote = { e ->
                val n = VoteStore.add(requireContext(), "enterprise", e.name, e.name)
                Snackbar.make(requireView(), "你已为双休投出第 $n 票！", Snackbar.LENGTH_SHORT).show()
            }
        )
        return root
    }
}
