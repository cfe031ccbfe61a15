/*
 * Shows hall entries as small cards, each built from the item_small_exhibition_hall layout. Every
 * bind switches the card between two forms by the item's isMore flag. A "more" card shows only its
 * title and a fixed icon and opens HallActivity. A hall card shows the logo, name and booth count,
 * and opens SubActivity with that hall's id and name.
 */
package com.lorrenia.app.afair.ui.home

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Hall
import com.lorrenia.app.afair.ui.home.content.hall.HallActivity
import com.lorrenia.app.afair.ui.home.content.sub.SubActivity
import com.lorrenia.app.afair.utils.GlideUtils

class SmallHallAdapter(mContext: Context, mData: MutableList<Hall>) :
    BaseRecyclerViewAdapter<Hall>(mContext, mData) {
    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The view is inflated with attachToRoot false because RecyclerView attaches the returned
        // holder's view itself.
        return SmallExhibitionHallViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_small_exhibition_hall, parent,
                false
            )
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var data = mData[position]
        // The "more" entry opens the full hall list instead of a single hall
        if (data.isMore) {
            // Both branches set the visibility of all four views because rows are reused, so a
            // recycled hall card rebound as the more entry would otherwise keep showing its title,
            // count and divider.
            holder.itemView.findViewById<TextView>(R.id.mMoreTitle).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.mTitle).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.mSourse).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.line).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.mIvIcon).setImageResource(R.mipmap.icon_home_more)
            // A click handler is set on every bind in both branches, so the action always follows
            // the item now shown in this row.
            holder.itemView.click {
                mContext.startActivity(Intent(mContext, HallActivity::class.java))
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.mMoreTitle).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.mTitle).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.mSourse).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.line).visibility = View.VISIBLE
            // A null logo is turned into an empty string so the loader always gets a non-null
            // path, and the same drawable is passed for both fallback images.
            GlideUtils.loadRoundImage(
                mContext, data.logo ?: "", R.drawable.pay_unclick_bg,
                R.drawable.pay_unclick_bg, imageView = holder.itemView.findViewById(R.id.mIvIcon)
            )
            holder.itemView.findViewById<TextView>(R.id.mTitle).text = data.name
            // For example, a boothCount of 12 gives the text "共12个展台".
            holder.itemView.findViewById<TextView>(R.id.mSourse).text = "共" + data.boothCount + "个展台"
            holder.itemView.click {
                // The hall's id and name travel to SubActivity under the keys "id" and "name".
                var intent = Intent(mContext, SubActivity::class.java)
                intent.putExtra("id", data.id)
                intent.putExtra("name", data.name)
                mContext.startActivity(intent)
            }
        }

    }
}
