/*
 * Shows booths as cards with a logo, name, view count, location line, a row of tags and a row of
 * banner images. Each bind clears and rebuilds the tag and banner rows, because rows are reused.
 * Tapping a banner opens PhotoBrowserActivity at that image with the full banner list. Tapping the
 * card opens BoothDetailsActivity with the booth's id and name.
 */
package com.lorrenia.app.afair.ui.home.content.booth

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Booth
import com.lorrenia.app.afair.ui.webview.PhotoBrowserActivity
import com.lorrenia.app.afair.utils.GlideUtils

class AllBoothAdapter(mContext: Context, data: MutableList<Booth>) :
    BaseRecyclerViewAdapter<Booth>(mContext, data) {
    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        return BoothViewHolder(
            LayoutInflater.from(mContext).inflate(
                R.layout.item_all_exhibition_booth,
                parent,
                false
            )
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var data = mData[position]
        // The cast works only because onCreateContentViewHolder is the source of content holders.
        // Any other holder type here would throw ClassCastException.
        var boothHolder = holder as BoothViewHolder
        GlideUtils.loadImage(
            mContext,
            data.logo ?: "",
            R.drawable.pay_unclick_bg,
            R.drawable.pay_unclick_bg,
            boothHolder.itemView.findViewById<ImageView>(R.id.mIcon)
        )
        boothHolder.itemView.findViewById<TextView>(R.id.mTitle).text = data.name
        // For example, a viewCount of 35 shows as "35人浏览".
        boothHolder.itemView.findViewById<TextView>(R.id.looknum).text =
            data.viewCount.toString() + "人浏览"
        // A null or empty booth number drops the number suffix. Hall "A", brand hall "B" and
        // number "12" give "A·B｜展台号：12", while a missing number gives just "A·B".
        if (data.boothNumber.isNullOrEmpty()) {
            boothHolder.itemView.findViewById<TextView>(R.id.address).text =
                data.exhibitionHallName + "·" + data.brandHallName
        } else {
            boothHolder.itemView.findViewById<TextView>(R.id.address).text =
                data.exhibitionHallName + "·" + data.brandHallName + "｜展台号：" + data.boothNumber
        }

        var tagList = boothHolder.itemView.findViewById<LinearLayout>(R.id.tagList)
        // Without clearing first, a recycled row would keep the previous booth's tags and add the
        // new ones after them.
        tagList.removeAllViews()
        data.tagList?.also {
            it.forEach {
                // Inflating with a null parent ignores the root layout params of booth_tag, so
                // addView gives the tag LinearLayout's default wrap-content params.
                var tag = LayoutInflater.from(mContext).inflate(R.layout.booth_tag, null, false)
                // A null entry in the tag list still adds a tag view, with empty text.
                tag.findViewById<TextView>(R.id.text).text = it ?: ""
                tagList.addView(tag)
            }
        }
        var imgList = boothHolder.itemView.findViewById<LinearLayout>(R.id.imgList)
        // The banner row is cleared for the same reuse reason as the tag row.
        imgList.removeAllViews()
        data.bannerList?.also {
            it.size.also { size ->
                for (index in 0 until size) {
                    var image =
                        LayoutInflater.from(mContext).inflate(R.layout.booth_img, null, false)
                    GlideUtils.loadImage(mContext,
                        it.get(index) ?: "",
                        R.drawable.pay_unclick_bg,
                        R.drawable.pay_unclick_bg,
                        image.findViewById<ImageView>(R.id.image))
                    // Tapping a banner opens the photo browser at that image
                    image.click {
                        // The list is copied into a new ArrayList because putStringArrayListExtra
                        // takes only an ArrayList. Each handler captures its own index, so tapping
                        // the third banner sends current = 2.
                        var intent = Intent(mContext, PhotoBrowserActivity::class.java)
                        var list = arrayListOf<String>()
                        list.addAll(data.bannerList.orEmpty())
                        intent.putStringArrayListExtra("imageUrls", list)
                        intent.putExtra("current", index)
                        mContext.startActivity(intent)
                    }
                    imgList.addView(image)
                }

            }
        }
        // The card's id and name go to BoothDetailsActivity under the keys "id" and "name".
        boothHolder.itemView.click {
            var intent = Intent(mContext, BoothDetailsActivity::class.java)
            intent.putExtra("id", data.id)
            intent.putExtra("name", data.name)
            mContext.startActivity(intent)
        }
    }

    /**
     * The holder caches no views, so every bind looks up each child with findViewById again.
     */
    inner class BoothViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

    }

}
