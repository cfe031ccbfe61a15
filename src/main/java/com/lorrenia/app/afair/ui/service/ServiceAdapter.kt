/*
 * Shows Service records as RecyclerView rows with a logo, name and brief, and a tapped row opens
 * the service link in WebViewActivity. Rows are NewsViewHolder instances wrapping item_service, so
 * binding has to look up the child views on every call.
 */
package com.lorrenia.app.afair.ui.service

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melvabex.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.melvabex.mvvm_base.base.click
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Service
import com.lorrenia.app.afair.ui.webview.WebViewActivity
import com.lorrenia.app.afair.utils.GlideUtils

open class ServiceAdapter(mContext: Context, mData: MutableList<Service>) :
    BaseRecyclerViewAdapter<Service>(mContext, mData) {


    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder  = NewsViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_service, parent, false)
    )

    /**
     * The item comes from mData at the given position, so the list must still hold that index when
     * binding runs.
     */
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val service = mData[position]
        // A null logo is passed as an empty string, and the same drawable is given for both
        // drawable arguments.
        GlideUtils.loadImage(mContext, service.logo ?: "", R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg, holder.itemView.findViewById<ImageView>(R.id.mIcon))
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = service.name
        holder.itemView.findViewById<TextView>(R.id.mDesc).text = service.brief

        // The listener captures this row's service, so a tap opens its link with its name as
        // title, or an empty title when the name is null.
        holder.itemView.click {
            WebViewActivity.startWebActivity(
                service.link, mContext, service.name ?: ""
            )
        }
    }

}
