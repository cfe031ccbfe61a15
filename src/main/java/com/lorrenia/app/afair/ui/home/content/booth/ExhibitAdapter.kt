/*
 * Binds exhibits into rows with a logo, a name and an area, and makes the whole row open
 * ExhibitActivity for that exhibit. Only the logo and the target view are passed to GlideUtils, so
 * its other image options keep their defaults.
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
import com.lorrenia.app.afair.model.Exhibits
import com.lorrenia.app.afair.ui.home.content.exhibit.ExhibitActivity
import com.lorrenia.app.afair.utils.GlideUtils
import kotlinx.android.synthetic.main.item_booth_exhibit.view.*

class ExhibitAdapter(
    mContext: Context,
    data: MutableList<Exhibits>
) : BaseRecyclerViewAdapter<Exhibits>(mContext, data) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ExhibitViewHolder(
            LayoutInflater.from(mContext).inflate(
                R.layout.item_booth_exhibit,
                parent, false
            )
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]
        val viewHolder = holder as ExhibitViewHolder
        GlideUtils.loadImage(
            mContext,
            data.logo.orEmpty(),
            imageView = viewHolder.itemView.mIvIcon
        )
        viewHolder.itemView.mTitle.text = data.name
        viewHolder.itemView.address.text = data.area

        // The listener is set on the row root rather than on the logo, so a tap anywhere in the
        // row opens the exhibit.
        viewHolder.itemView.click {
            val intent = Intent(mContext, ExhibitActivity::class.java)
            intent.apply {
                // exhibitId is preferred, and id is sent only when exhibitId is null, so the "id"
                // extra holds whichever value is present.
                putExtra("id", data.exhibitId ?: data.id)
                putExtra("name", data.name)
            }
            mContext.startActivity(intent)
        }
    }

    inner class ExhibitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
