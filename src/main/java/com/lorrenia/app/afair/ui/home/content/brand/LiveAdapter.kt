/*
 * Fills one `item_live` row per `Live` item with its cover image, name, host, view count and a
 * state badge, and sets what a tap does. The badge text, left icon and background are chosen from
 * `live.state` (0 to 3). A tap shows a toast for states 0 and 2, opens `live.link` in
 * `WebViewActivity` for states 1 and 3, and does nothing for any other state. Rows are recycled,
 * so every branch sets all three badge properties again.
 */
package com.lorrenia.app.afair.ui.home.content.brand

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvabex.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.utils.ToastUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Live
import com.lorrenia.app.afair.ui.webview.WebViewActivity
import com.lorrenia.app.afair.utils.GlideUtils

class LiveAdapter(mContext: Context, data: MutableList<Live>) :
    BaseRecyclerViewAdapter<Live>(mContext, data) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // `attachToRoot` is false because RecyclerView attaches the row itself. The parent is
        // still passed so the layout's params are resolved against it.
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_live, parent, false)
        return LiveViewHolder(view)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // `mData` is the list held by the base adapter, indexed by adapter position.
        val live: Live = mData[position]
        // This cast holds because `onCreateContentViewHolder` only ever returns a
        // `LiveViewHolder`.
        val viewHolder = holder as LiveViewHolder

        // A null cover becomes an empty string, and `pay_unclick_bg` is passed for both drawable
        // arguments.
        GlideUtils.loadImage(
            mContext, live.cover ?: "", R.drawable.pay_unclick_bg,
            R.drawable.pay_unclick_bg,
            viewHolder.itemView.findViewById(R.id.mIcon)
        )
        viewHolder.itemView.findViewById<TextView>(R.id.mTitle).text =
            live.name ?: ""
        viewHolder.itemView.findViewById<TextView>(R.id.company).text =
            live.host ?: ""
        // The count is placed before a fixed suffix, so a `viewCount` of 120 shows as "120"
        // followed by that text.
        viewHolder.itemView.findViewById<TextView>(R.id.looknum).text =
            "${live.viewCount}人观看"


        // state: 0 upcoming, 1 live, 2 ended, 3 replay
        when (live.state) {
            // If the state is outside 0 to 3, no branch matches and the badge keeps whatever the
            // recycled view last showed.
            0 -> {
                viewHolder.itemView.findViewById<TextView>(R.id.state).text = "敬请期待"

                // This clears the icon, because a recycled row that last showed a live item would
                // otherwise still carry it.
                viewHolder.itemView.findViewById<TextView>(R.id.state)
                    .setCompoundDrawables(null, null, null, null)


                viewHolder.itemView.findViewById<TextView>(R.id.state)
                    .background = mContext.resources.getDrawable(R.drawable.livestop_btn_bg)
            }
            1 -> {
                viewHolder.itemView.findViewById<TextView>(R.id.state).text = "直播中"
                val drawable =
                    mContext.resources.getDrawable(R.mipmap.icon_live)
                // The icon is given its own size, since setCompoundDrawables uses the drawable's
                // own bounds.
                drawable.setBounds(
                    0, 0, drawable.minimumWidth, drawable.minimumHeight
                )
                viewHolder.itemView.findViewById<TextView>(R.id.state)
                    .setCompoundDrawables(drawable, null, null, null)

                viewHolder.itemView.findViewById<TextView>(R.id.state)
                    .background = mContext.resources.getDrawable(R.drawable.live_btn_bg)
            }
            2 -> {
                viewHolder.itemView.findViewById<TextView>(R.id.state).text = "直播结束"

                viewHolder.itemView.findViewById<TextView>(R.id.state)
                    .setCompoundDrawables(null, null, null, null)

                viewHolder.itemView.findViewById<TextView>(R.id.state)
                    .background = mContext.resources.getDrawable(R.drawable.livestop_btn_bg)
            }
            3 -> {
                viewHolder.itemView.findViewById<TextView>(R.id.state).text = "观看回放"
                viewHolder.itemView.findViewById<TextView>(R.id.state)
                    .setCompoundDrawables(null, null, null, null)

                viewHolder.itemView.findViewById<TextView>(R.id.state)
                    .background = mContext.resources.getDrawable(R.drawable.replay_btn_bg)
            }
        }

        // The listener is set again on every bind and captures this row's `live`, so a recycled
        // view never acts on an older item.
        viewHolder.itemView.click {
            when (live.state) {
                0 -> {
                    ToastUtils.showToast(mContext, "直播尚未开始,敬请期待...")
                    return@click
                }
                // This branch is empty so it falls through to opening the page below.
                1 -> {}
                2 -> {
                    ToastUtils.showToast(mContext, "直播已结束...")
                    return@click
                }
                3 -> {
                }
                else -> {
                    return@click
                }
            }
            // Only states 1 and 3 reach this call, and each passes the same title text and boolean
            // flags.
            WebViewActivity.startWebActivity(
                live.link,
                mContext,
                "展馆直播",
                false,
                true
            )
        }
    }

    inner class LiveViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)
}
