/*
 * Binds Programs items to item_live rows in a RecyclerView. Each bind loads the logo with
 * GlideUtils, using one drawable as both placeholder and error image. It fills the title, host and
 * view-count text and maps state to a label, an optional icon and a background. Child views are
 * looked up by id on every bind because ProgramViewHolder keeps no references to them.
 */
package com.lorrenia.app.afair.ui.live

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Programs
import com.lorrenia.app.afair.utils.GlideUtils

open class ProgramsAdapter(mContext: Context, data: List<Programs>) :
    BaseRecyclerViewAdapter<Programs>(mContext, data) {

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; parent is passed only so
     * the layout's params are resolved.
     */
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_live, parent, false)
        return ProgramViewHolder(view)
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]
        // The cast relies on onCreateContentViewHolder returning ProgramViewHolder, so a subclass
        // that returns another holder type would throw ClassCastException here.
        val viewHolder = holder as ProgramViewHolder
        // Null strings are replaced with empty ones so the image loader and the text views always
        // get non-null values.
        val logo = data.logo?:""
        GlideUtils.loadImage(
            mContext,logo,
            R.drawable.pay_unclick_bg,
            R.drawable.pay_unclick_bg,
            viewHolder.itemView.findViewById<ImageView>(R.id.mIcon)
        )
        viewHolder.itemView.findViewById<TextView>(R.id.mTitle).text = data.name?:""
        viewHolder.itemView.findViewById<TextView>(R.id.company).text = data.host?:""
        viewHolder.itemView.findViewById<TextView>(R.id.looknum).text = data.viewCount.toString()+"人观看"
        // Only states 0 to 3 are handled, and any other value keeps the label, icon and background
        // from the row's previous binding; for example, a state-1 row recycled for a state-5 item
        // still shows the live icon.
        when(data.state){
            0 -> {
                viewHolder.itemView.findViewById<TextView>(R.id.state).text = "敬请期待"
                // Every branch except state 1 clears the compound drawables, because a recycled
                // row may still carry the live icon.
                viewHolder.itemView.findViewById<TextView>(R.id.state).setCompoundDrawables(null,null,null,null)
                viewHolder.itemView.findViewById<TextView>(R.id.state).background = mContext.resources.getDrawable(R.drawable.livestop_btn_bg)
            }
            1 -> {
                viewHolder.itemView.findViewById<TextView>(R.id.state).text = "直播中"
                val drawable = mContext.resources.getDrawable(R.mipmap.icon_live)
                // Bounds must be set because setCompoundDrawables draws nothing without them; the
                // icon gets its own size.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                viewHolder.itemView.findViewById<TextView>(R.id.state)
                    .setCompoundDrawables(drawable, null, null, null)
                viewHolder.itemView.findViewById<TextView>(R.id.state).background = mContext.resources.getDrawable(R.drawable.live_btn_bg)
            }
            2 -> {
                viewHolder.itemView.findViewById<TextView>(R.id.state).text = "直播结束"
                viewHolder.itemView.findViewById<TextView>(R.id.state).setCompoundDrawables(null,null,null,null)
                viewHolder.itemView.findViewById<TextView>(R.id.state).background = mContext.resources.getDrawable(R.drawable.livestop_btn_bg)
            }
            3 -> {
                viewHolder.itemView.findViewById<TextView>(R.id.state).text = "观看回放"
                viewHolder.itemView.findViewById<TextView>(R.id.state).setCompoundDrawables(null,null,null,null)
                viewHolder.itemView.findViewById<TextView>(R.id.state).background = mContext.resources.getDrawable(R.drawable.replay_btn_bg)
            }
        }
        viewHolder.itemView.click {

        }

    }


    inner class ProgramViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
