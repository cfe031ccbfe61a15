/*
 * Binds booth certificates into rows that show an image, a caption built from the certificate name
 * and a year-month date. Tapping a row's image opens PhotoBrowserActivity with the images of all
 * certificates, starting at the tapped one, so the user can page through them.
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
import com.lorrenia.app.afair.model.BoothCertificate
import com.lorrenia.app.afair.ui.webview.PhotoBrowserActivity
import com.lorrenia.app.afair.utils.GlideUtils
import kotlinx.android.synthetic.main.item_booth_qualification.view.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BoothQualificationAdapter(
    mContext: Context,
    data: MutableList<BoothCertificate>
) : BaseRecyclerViewAdapter<BoothCertificate>(mContext, data) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return QualificationViewHolder(
            LayoutInflater.from(mContext).inflate(
                R.layout.item_booth_qualification,
                parent, false
            )
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]
        // onCreateContentViewHolder in this class returns only QualificationViewHolder, so the
        // content holders bound here are of that type.
        val viewHolder = holder as QualificationViewHolder
        GlideUtils.loadImage(
            mContext, data.image.orEmpty(),
            R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg, viewHolder.itemView.icon
        )

        viewHolder.itemView.desc.text = "获得${data.name}"
        val dateFormat = SimpleDateFormat("yyyy年MM月", Locale.CHINA)
        // Date expects milliseconds, so date is treated as seconds since the epoch: a value of 60
        // becomes 60000 ms.
        viewHolder.itemView.date.text = dateFormat.format(Date(data.date * 1000))

        viewHolder.itemView.icon.click {
            val intent = Intent(mContext, PhotoBrowserActivity::class.java)
            intent.putStringArrayListExtra(
                "imageUrls",
                ArrayList(mData.map { it.image })
            )
            intent.putExtra("current", position)
            mContext.startActivity(intent)
        }
    }

    inner class QualificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
