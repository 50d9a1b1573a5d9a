/*
 * Mine tab that turns three entry views into shortcuts to the orders, invite and ticket screens.
 */
package com.pelmelio.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.pelmelio.starlink.R
import com.pelmelio.ui.shop.OrderListActivity

/**
 * The Mine tab: entries to the user's orders, invites and tickets.
 */
class MineFragment : Fragment(R.layout.fragment_mine) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each pair maps a view id in fragment_mine to the activity its click starts; an id
        // missing from the layout makes findViewById answer null and the listener call throw.
        mapOf(
            R.id.tv_orders to OrderListActivity::class.java,
            R.id.tv_invite to InviteActivity::class.java,
            R.id.tv_ticket to TicketAddActivity::class.java,
        ).forEach { (id, cls) ->
            view.findViewById<View>(id).setOnClickListener { startActivity(Intent(requireContext(), cls)) }
        }
    }
}
