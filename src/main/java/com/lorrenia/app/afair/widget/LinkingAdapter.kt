/*
 * Shows each Linker as a row with its name and phone number, and turns a tap on the row's link
 * view into a phone call. Rows are inflated from item_linking into a plain NewsViewHolder. Binding
 * looks the views up by id each time instead of keeping them in the holder.
 */
package com.lorrenia.app.afair.widget

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvabex.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.melvabex.mvvm_base.base.click
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Linker
import com.yanzhenjie.permission.AndPermission

class LinkingAdapter(mContext: Context, mData: List<Linker>) :
        BaseRecyclerViewAdapter<Linker>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_linking, parent, false)
        return NewsViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mData[position]

        holder.itemView.findViewById<TextView>(R.id.name).text = item.name
        holder.itemView.findViewById<TextView>(R.id.phone).text = item.phoneNumber
        // The lambda captures the item from this bind, so a tap calls the number of the item bound
        // at this position.
        holder.itemView.findViewById<TextView>(R.id.link).click {
            // ACTION_CALL dials at once without a confirmation screen; it needs the CALL_PHONE
            // permission, asked for first; denied, nothing is dialled.
            AndPermission.with(mContext).runtime().permission(Manifest.permission.CALL_PHONE).onGranted {
                // The URI is "tel:" followed by the stored number unchanged, so 12345 gives
                // tel:12345.
                mContext.startActivity(Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + item.phoneNumber)))
            }.start()
        }
    }
}
