/*
 * Holds a row view with no fields; the adapter reads views through itemView.
 */
package com.lorrenia.app.afair.ui.home.content.hall

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ExhibitionHallViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


}
