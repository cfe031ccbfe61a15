/*
 * Plain item_news holder; NewsAdapter finds its child views during binding.
 */
package com.lorrenia.app.afair.ui.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
