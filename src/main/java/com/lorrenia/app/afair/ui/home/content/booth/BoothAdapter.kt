/*
 * Turns a list of Booth records into item_booth rows. Each row shows the logo, name, brief and a
 * location line. A tap opens BoothDetailsActivity with the booth's id and name. Rows are inflated
 * in onCreateContentViewHolder and filled from the inherited mData in onBindContentViewHolder.
 */
package com.lorrenia.app.afair.ui.home.content.booth

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvabex.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.melvabex.mvvm_base.base.click
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Booth
import com.lorrenia.app.afair.utils.GlideUtils
import kotlinx.android.synthetic.main.item_booth.view.*

class BoothAdapter(mContext: Context, data: List<Booth>) :
    BaseRecyclerViewAdapter<Booth>(mContext, data) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(
            R.layout.item_booth,
            parent, false
        )
        return BoothViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val booth = mData[position]
        val boothViewHolder: BoothViewHolder = holder as BoothViewHolder
        // A null logo is passed as an empty string, and pay_unclick_bg serves as both the
        // placeholder and the error image.
        GlideUtils.loadImage(
            mContext,
            if (booth.logo == null) "" else booth.logo,
            R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg, boothViewHolder.itemView.mIcon
        )
        boothViewHolder.itemView.mTitle.text = booth.name
        boothViewHolder.itemView.desc.text = booth.brief
        // With hall "H1", brand hall "B2" and booth number "12", this gives "H1·B2｜展台号：12". A null
        // or empty booth number leaves just "H1·B2".
        var info = booth.exhibitionHallName+"·"+booth.brandHallName
        info = if (booth.boothNumber.isNullOrEmpty())info else info+"｜展台号："+booth.boothNumber
        boothViewHolder.itemView.address.text = info

        boothViewHolder.itemView.click {
            val intent = Intent(mContext, BoothDetailsActivity::class.java)
            // boothId is sent when present, and id only when boothId is null.
            intent.putExtra("id", booth.boothId ?: booth.id)
            intent.putExtra("name", booth.name)
            mContext.startActivity(intent)
        }
    }


    inner class BoothViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

    }


}
