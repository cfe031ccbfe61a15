/*
 * Binds Live items into item_summit rows with the cover image, the name, the host and a state
 * badge whose text, left icon and background follow live.state 0 to 3. A tap opens live.link in
 * WebViewActivity at once when the link lacks the site marker. Otherwise the state decides: 0 and
 * 2 show a toast, while 1 and 3 open the page. For any other state the badge keeps whatever a
 * recycled view last showed, and a tap on an on-site link does nothing.
 */
package com.lorrenia.app.afair.ui.forum

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvabex.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.utils.ToastUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Live
import com.lorrenia.app.afair.ui.webview.WebViewActivity
import com.lorrenia.app.afair.utils.GlideUtils
import kotlinx.android.synthetic.main.item_summit.view.*

open class SummitAdapter(mContext: Context, data: MutableList<Live>) : BaseRecyclerViewAdapter<Live>(mContext, data) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it, since RecyclerView attaches rows itself.
        return SummitViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_summit, parent, false))
    }
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val live = mData[position]
        //初始数据
        (holder as SummitViewHolder).run {
            // A null cover, name or host becomes an empty string, so missing fields show as blank
            // instead of failing the bind.
            GlideUtils.loadRoundImage(mContext,live.cover?:"",imageView = itemView.mIcon)
            itemView.mTitle.text = live.name?:""
            itemView.company.text = live.host?:""
            when (live.state) {
                0 -> {
                    itemView.state.text = "敬请期待"
                    // Holders are recycled, so a row last bound with state 1 would keep the live
                    // icon unless it is cleared here. States 2 and 3 clear it for the same reason.
                    itemView.state.setCompoundDrawables(null, null, null, null)
                    itemView.state.background = mContext.resources.getDrawable(R.drawable.livestop_btn_bg)
                }
                1 -> {
                    itemView.state.text = "直播中"
                    //图标
                    val icon = mContext.resources.getDrawable(R.mipmap.icon_live)
                    // setCompoundDrawables draws the icon at its bounds: its own size.
                    icon.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
                    itemView.state.setCompoundDrawables(icon, null, null, null)
                    itemView.state.background = mContext.resources.getDrawable(R.drawable.live_btn_bg)
                }
                2 -> {
                    itemView.state.text = "直播结束"
                    itemView.state.setCompoundDrawables(null, null, null, null)
                    itemView.state.background = mContext.resources.getDrawable(R.drawable.livestop_btn_bg)
                }
                3 -> {
                    itemView.state.text = "观看回放"
                    itemView.state.setCompoundDrawables(null, null, null, null)
                    itemView.state.background = mContext.resources.getDrawable(R.drawable.replay_btn_bg)
                }
            }
            itemView.click {
                 // This is a plain substring test, so a link that has the marker anywhere,
                 // including in a query, counts as on-site. Off-site links open whatever the
                 // state.
                 if(!live.link.contains("fairsite.example")) { //非本站地址
                    WebViewActivity.startWebActivity(live.link,mContext,"展馆直播", isShowTitle = true)
                    // The return leaves only the click lambda, which skips the state check below.
                    return@click
                }
                when (live.state) {
                    0 -> ToastUtils.showToast(mContext,"直播尚未开始,敬请期待...")
                    // States 1 and 3 open the same link with the same title, so both live and
                    // replay use the web page.
                    1,3 -> WebViewActivity.startWebActivity(live.link,mContext,"展馆直播", isShowTitle = true)
                    2 -> ToastUtils.showToast(mContext,"直播已结束...")
                }
            }
        }
    }

    // This is a bare holder. Binding reaches its views through itemView's synthetic properties.
    inner class SummitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
