/*
 * Plain view holder that keeps only the inflated item view.
 */
package com.lorrenia.app.afair.ui.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class SmallExhibitionHallViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
