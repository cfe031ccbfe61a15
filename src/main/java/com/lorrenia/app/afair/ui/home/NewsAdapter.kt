/*
 * Binds News items to item_news rows on top of BaseRecyclerViewAdapter, which supplies mData and
 * mContext. Each row shows the name, host and formatted publish time, and opens the link in
 * WebViewActivity on click.
 */
package com.lorrenia.app.afair.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvabex.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.utils.TimeConvertUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.News
import com.lorrenia.app.afair.ui.webview.WebViewActivity

/**
 * 新闻Adapter
 */
open class NewsAdapter(mContext: Context, mData: MutableList<News>) : BaseRecyclerViewAdapter<News>(mContext, mData) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = NewsViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_news, parent, false
        )
    )

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val news = mData[position]
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = news.name
        holder.itemView.findViewById<TextView>(R.id.mSourse).text = news.host
        // publishTime is multiplied by 1000 before formatting, so a stored 1700 is passed as
        // 1700000.
        holder.itemView.findViewById<TextView>(R.id.mTvTime).text = TimeConvertUtils.getTime(news.publishTime * 1000)
        // The listener captures the news item bound at this position.
        holder.itemView.click {
            WebViewActivity.startWebActivity(news.link, mContext, news.name, false, false, true, id = news.id)
        }
    }
}
