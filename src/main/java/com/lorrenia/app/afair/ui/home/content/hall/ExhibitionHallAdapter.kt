/*
 * Binds each Hall to one grid row: its logo is loaded as a rounded image through GlideUtils, and
 * its name and booth count fill the two text views. Tapping the row opens SubActivity with the
 * hall's id and name as extras. The base adapter calls the two content hooks to create and bind
 * rows and supplies mContext and the mData list they read.
 */
package com.lorrenia.app.afair.ui.home.content.hall

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Hall
import com.lorrenia.app.afair.ui.home.content.sub.SubActivity
import com.lorrenia.app.afair.utils.GlideUtils
import kotlinx.android.synthetic.main.item_exhibition_hall.view.*

open class ExhibitionHallAdapter(mContext: Context, mData: MutableList<Hall>) : BaseRecyclerViewAdapter<Hall>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ExhibitionHallViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_exhibition_hall, parent, false))


    }
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]
        // The three views are set visible on every bind, so what a row shows does not depend on
        // whichever bind used that view before.
        holder.itemView.mTitle.visibility = View.VISIBLE
        holder.itemView.mSourse.visibility = View.VISIBLE
        holder.itemView.line.visibility = View.VISIBLE
        // A null logo is passed to the loader as an empty URL rather than as null.
        val mUrl = data.logo ?:""
        GlideUtils.loadRoundImage(mContext, mUrl, imageView = holder.itemView.mIvIcon)
        holder.itemView.apply {
            mTitle.text = data.name
            mSourse.text = "共${data.boothCount}个展台"
        }
        // The listener is set again on every bind and captures this bind's data, so a recycled row
        // opens the hall it currently shows.
        holder.itemView.click {
            val intent = Intent(mContext, SubActivity::class.java)
            intent.putExtra("id", data.id)
            intent.putExtra("name", data.name)

            mContext.startActivity(intent)
        }
    }
}
