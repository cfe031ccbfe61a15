/*
 * Binds halls into rows with a rounded logo, the hall name and a booth count. It opens
 * BrandActivity for the tapped hall and passes the hall's id and name as extras.
 */
package com.lorrenia.app.afair.ui.home.content.brand

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvabex.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.melvabex.mvvm_base.base.click
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Hall
import com.lorrenia.app.afair.utils.GlideUtils
import kotlinx.android.synthetic.main.item_brand.view.*

class BrandAdapter(
    mContext: Context,
    data: MutableList<Hall>
) : BaseRecyclerViewAdapter<Hall>(mContext, data) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BrandViewHolder(
            LayoutInflater.from(mContext).inflate(
                R.layout.item_brand,
                parent, false
            )
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]
        // pay_unclick_bg is given for both drawable arguments, and orEmpty turns a null logo into
        // an empty string before the call.
        GlideUtils.loadRoundImage(
            mContext, data.logo.orEmpty(),
            R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg, imageView = holder.itemView.mIcon
        )
        // holder is not cast here because the synthetic view lookups work on itemView, which is a
        // plain View.
        holder.itemView.mTitle.text = data.name
        holder.itemView.desc.text = "共${data.boothCount}个展台"

        holder.itemView.click {
            // BrandActivity is in this package, so it needs no import, and it receives the hall's
            // id under "id".
            val intent = Intent(mContext, BrandActivity::class.java)
            intent.apply {
                putExtra("id", data.id)
                putExtra("name", data.name)
            }
            mContext.startActivity(intent)
        }
    }

    inner class BrandViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
