/*
 * Plain RecyclerView holder around an inflated row view that caches no child views.
 */
package com.lorrenia.app.afair.ui.service

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class NewsViewHolder (itemView: View)
    : RecyclerView.ViewHolder(itemView)
