/*
 * Adapts a list of Exhibits for a RecyclerView, mixing date header rows with exhibit rows
 * according to each item's itemType. addData compares an incoming page with the last loaded item
 * and adds a header when their formatted times differ, then passes everything to the base adapter.
 * Binding reads mData by position and fills either the header text or an exhibit card whose click
 * opens ExhibitActivity.
 */
package com.lorrenia.app.afair.ui.mine.history

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melvabex.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.utils.TimeConvertUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Exhibits
import com.lorrenia.app.afair.ui.home.content.exhibit.ExhibitActivity
import com.lorrenia.app.afair.utils.GlideUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AttentionExhibitAdapter(mContext: Context, mData: MutableList<Exhibits>) :
    BaseRecyclerViewAdapter<Exhibits>(mContext, mData) {
    /**
     * View-type codes compared with Exhibits.itemType; onCreateContentViewHolder inflates the date
     * layout for any value other than normal.
     */
    private val normal = 0 //普通
    private val date = 1 //时间
    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Both branches use the same holder class, so only the inflated layout tells a header from
        // an exhibit row.
        var holder: RecyclerView.ViewHolder
        if (viewType == normal) {
            val view: View =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_history_exhibit,
                    parent, false
                )
            holder = AttentionExhibitViewHolder(view)
        } else {
            val view: View =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_date,
                    parent, false
                )
            holder = AttentionExhibitViewHolder(view)
        }
        return holder
    }

    override fun addData(data: MutableList<Exhibits>) {
        // Reads the last loaded item and the first new item, so both the current list and the
        // incoming page must hold at least one item.
        val lastPageData = mData[mData.size - 1] // 获取上一页的最后数据
        val newData = data[0] // 获取新增数据的第一条数据
        // Times are in seconds and are scaled to milliseconds before formatting, e.g. 1700000000
        // becomes 1700000000000.
        val newPageFirstDate =
            TimeConvertUtils.getFormatTime(newData.time * 1000)
        //原数据的最后一条item的时间
        val lastPageLastDate =
            TimeConvertUtils.getFormatTime(lastPageData.time * 1000)
        //确认是否要添加日期？
        val list = mutableListOf<Exhibits>()
        // A header is added only when the new page starts at a different formatted time than the
        // previous page ended; items inside one page get no extra headers here.
        if (newPageFirstDate != lastPageLastDate) {
            // itemType date is the date view type, so this placeholder binds as a header and
            // carries only the time.
            list.add(Exhibits(time = newData.time, itemType = date))
        }
        list.addAll(data)
        super.addData(list)

    }

    override fun getItemViewType(position: Int): Int {
        // Positions past mData, such as rows the base adapter adds itself, fall back to the base
        // view type.
        return if (position < mData.size) {
            mData[position].itemType
        } else {
            super.getItemViewType(position)
        }
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder.itemViewType == date) {
            val timeStamp = mData[position].time * 1000
            // The header shows month.day followed by the day-of-week text from TimeConvertUtils.
            val sdf = SimpleDateFormat("MM.dd", Locale.getDefault())
            holder.itemView.findViewById<TextView>(R.id.date).text =
                sdf.format(Date(timeStamp)) + " " + TimeConvertUtils.getWeekOfDate(timeStamp)
        }else{
            val item = mData[position]
            // A null logo becomes an empty string, so Glide shows the pay_unclick_bg fallback
            // instead of receiving null.
            val img = item.logo ?: ""
            GlideUtils.loadImage(
                mContext, img, R.drawable.pay_unclick_bg,
                R.drawable.pay_unclick_bg, holder.itemView.findViewById(R.id.mIcon)
            )
            holder.itemView.findViewById<TextView>(R.id.mTitle).text = item.name
            holder.itemView.findViewById<TextView>(R.id.desc).text = item.boothName
            holder.itemView.findViewById<TextView>(R.id.address).text =
                item.exhibitionHallName + "·" + item.brandHallName
            // The listener captures this item, so tapping opens ExhibitActivity with its exhibitId
            // under "id" and its name under "name".
            holder.itemView.click {
                mContext.startActivity(Intent(mContext, ExhibitActivity::class.java).apply {
                    this.putExtra("id", item.exhibitId)
                    this.putExtra("name", item.name)
                })
            }
        }

    }
}
