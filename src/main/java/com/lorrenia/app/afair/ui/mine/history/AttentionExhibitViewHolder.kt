/*
 * Plain holder that lets AttentionExhibitAdapter keep inflated rows.
 */
package com.lorrenia.app.afair.ui.mine.history

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class AttentionExhibitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
