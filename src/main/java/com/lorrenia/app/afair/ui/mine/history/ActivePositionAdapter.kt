/*
 * Lists booth history with day headers between entries. Each Booth carries an itemType.
 * getItemViewType reports it, onCreateContentViewHolder picks the booth or date layout from it,
 * and onBindContentViewHolder fills whichever layout was chosen. When a page is appended, addData
 * compares the day of the last shown booth with the first new one. If they differ, it inserts a
 * header Booth between them.
 */
package com.lorrenia.app.afair.ui.mine.history

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvabex.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.utils.TimeConvertUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Booth
import com.lorrenia.app.afair.ui.home.content.booth.BoothDetailsActivity
import com.lorrenia.app.afair.utils.GlideUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ActivePositionAdapter(mContext: Context, mData: List<Booth>) :
    BaseRecyclerViewAdapter<Booth>(mContext, mData) {

    /**
     * These view type values are stored in Booth.itemType; any type other than normal gets the
     * date layout.
     */
    private var normal = 0
    private val date = 1

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == normal) {
            viewHolder = ActivePositionViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_history_booth,
                    parent,
                    false
                )
            )
        } else {
            // Both branches use the same holder class, so only the inflated layout tells the two
            // kinds apart.
            viewHolder = ActivePositionViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_date,
                    parent,
                    false
                )
            )
        }
        return viewHolder
    }

    override fun addData(data: MutableList<Booth>) {
        // Both the current list and the incoming page must be non-empty; an empty one throws on
        // these index reads.
        val last = mData[mData.size - 1]
        val first = data[0]
        val firstTime = TimeConvertUtils.getFormatTime(first.viewTime * 1000L)
        val lastTime = TimeConvertUtils.getFormatTime(last.viewTime * 1000L)
        val list = mutableListOf<Booth>()
        // the new page starts on another day: insert a date header item
        if (firstTime != lastTime) {
            list.add(
                Booth(viewTime = first.viewTime, itemType = date)
            )
        }
        // Only the boundary between pages is checked; a day change inside the incoming page gets
        // no header here.
        list.addAll(data)
        super.addData(list)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < mData.size) {
            mData[position].itemType
        } else {
            // Positions past the booth list are left to the base adapter's own typing.
            super.getItemViewType(position)
        }
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == date) {
            // Converting to Long before multiplying keeps the seconds-to-milliseconds step from
            // overflowing: 1,700,000,000 × 1000 is far beyond Int's 2,147,483,647.
            val time = mData[position].viewTime.toLong() * 1000
            val simpleDateFormat = SimpleDateFormat("MM.dd", Locale.getDefault())
            // The header text is the two-digit month and day joined by a dot, then a space and the
            // weekday from TimeConvertUtils.
            val formatTime = simpleDateFormat.format(Date(time)) + " " + TimeConvertUtils.getWeekOfDate(time)
            holder.itemView.findViewById<TextView>(R.id.date).text = formatTime
        } else {
            val data = mData[position]
            // A null logo is passed as an empty string, and pay_unclick_bg is given for both
            // drawable arguments.
            GlideUtils.loadImage(
                mContext,
                data.logo ?: "",
                R.drawable.pay_unclick_bg,
                R.drawable.pay_unclick_bg,
                holder.itemView.findViewById(R.id.mIcon)
            )
            holder.itemView.findViewById<TextView>(R.id.mTitle).text = data.name

            holder.itemView.findViewById<TextView>(R.id.desc).text = data.brief

            // The booth number suffix is added only when the number is neither null nor empty.
            if (data.boothNumber.isNullOrEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.address).text =
                    "${data.exhibitionHallName}·${data.brandHallName}"
            } else {
                holder.itemView.findViewById<TextView>(R.id.address).text =
                    "${data.exhibitionHallName}·${data.brandHallName}｜展台号：${data.boothNumber}"
            }

            holder.itemView.click {
                val jump = Intent(
                    mContext,
                    BoothDetailsActivity::class.java
                )
                // BoothDetailsActivity receives the booth's id and name as the "id" and "name"
                // extras.
                jump.putExtra("id", data.boothId)
                jump.putExtra("name", data.name)
                mContext.startActivity(jump)
            }
        }
    }
}
