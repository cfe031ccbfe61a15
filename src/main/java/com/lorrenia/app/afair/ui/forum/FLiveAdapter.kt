/*
 * Binds `Live` items into `item_flive` rows showing a cover image, a name, a host and a state
 * badge. The badge's text, left icon and background are chosen by `state` 0 to 3. Tapping a row
 * opens its link in `WebViewActivity` with the title "展馆直播". The state decides whether the link
 * opens only for links containing "lorrenia.com"; for those, states 0 and 2 show a toast instead.
 */
package com.lorrenia.app.afair.ui.forum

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

/**
 * 展馆直播
 */
open class FLiveAdapter : BaseRecyclerViewAdapter<Live> {
    /**
     * The list is kept by the base class as `mData`, which binding indexes by adapter position.
     */
    constructor(mContext: Context, data: List<Live>) : super(mContext, data)

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // With `attachToRoot` false, the inflated row uses the parent's layout params, and the
        // RecyclerView adds it itself.
        return LiveViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_flive, parent, false))
    }

    /**
     * The lint suppression covers the `getDrawable(int)` calls without a theme in the branches
     * below.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val live = mData[position]
        val viewHolder = holder as LiveViewHolder
        GlideUtils.loadRoundImage(mContext, live.cover ?: "", imageView = viewHolder.itemView.findViewById(R.id.mIcon))
        // Null name or host becomes "", so a recycled row never keeps the previous item's text.
        viewHolder.itemView.findViewById<TextView>(R.id.mTitle).text = live.name ?: ""
        viewHolder.itemView.findViewById<TextView>(R.id.company).text = live.host ?: ""
        // A state outside 0 to 3 matches no branch, so the badge keeps whatever the reused view
        // last showed.
        when (live.state) {
            0 -> {
                viewHolder.itemView.findViewById<TextView>(R.id.state).text = "敬请期待"
                // Clearing the compound drawables removes the live icon that a view last bound in
                // state 1 would still carry.
                viewHolder.itemView.findViewById<TextView>(R.id.state).setCompoundDrawables(null, null, null, null)
                viewHolder.itemView.findViewById<TextView>(R.id.state).background = mContext.resources.getDrawable(R.drawable.livestop_btn_bg)
            }
            1 -> {
                viewHolder.itemView.findViewById<TextView>(R.id.state).text = "直播中"
                val icon = mContext.resources.getDrawable(R.mipmap.icon_live)
                // setCompoundDrawables draws the icon at its bounds: its own size.
                icon.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
                viewHolder.itemView.findViewById<TextView>(R.id.state).setCompoundDrawables(icon, null, null, null)
                viewHolder.itemView.findViewById<TextView>(R.id.state).background = mContext.resources.getDrawable(R.drawable.live_btn_bg)
            }
            2 -> {
                viewHolder.itemView.findViewById<TextView>(R.id.state).text = "直播结束"
                viewHolder.itemView.findViewById<TextView>(R.id.state).setCompoundDrawables(null, null, null, null)
                viewHolder.itemView.findViewById<TextView>(R.id.state).background = mContext.resources.getDrawable(R.drawable.livestop_btn_bg)
            }
            3 -> {
                viewHolder.itemView.findViewById<TextView>(R.id.state).text = "观看回放"
                viewHolder.itemView.findViewById<TextView>(R.id.state).setCompoundDrawables(null, null, null, null)
                viewHolder.itemView.findViewById<TextView>(R.id.state).background = mContext.resources.getDrawable(R.drawable.replay_btn_bg)
            }
        }

        // The listener is replaced on every bind, so it always captures the `live` now shown in
        // this row.
        viewHolder.itemView.click {
            // Links not containing "lorrenia.com" open directly whatever the state; only these links
            // are gated by state.
            if (!live.link.contains("lorrenia.com")) {
                WebViewActivity.startWebActivity(live.link, mContext, "展馆直播", isShowTitle = true)
                return@click
            }else {
                when (live.state) {
                    0 -> {
                        ToastUtils.showToast(mContext, "直播尚未开始,敬请期待...")
                    }
                    1 -> {
                        WebViewActivity.startWebActivity(live.link, mContext, "展馆直播", isShowTitle = true)
                    }
                    2 -> {
                        ToastUtils.showToast(mContext, "直播已结束...")
                    }
                    3 -> {
                        WebViewActivity.startWebActivity(live.link, mContext, "展馆直播", isShowTitle = true)
                    }
                }
            }
        }
    }

    /**
     * The holder keeps no view references, so every bind looks its views up again with
     * `findViewById`.
     */
    inner class LiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
