/*
 * A bare holder for both history layouts; the adapter finds its views through itemView.
 */
package com.lorrenia.app.afair.ui.mine.history

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ActivePositionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
