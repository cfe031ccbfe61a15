/*
 * Bare holder for LinkingAdapter rows, whose views are found at bind time.
 */
package com.lorrenia.app.afair.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class NewsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)
