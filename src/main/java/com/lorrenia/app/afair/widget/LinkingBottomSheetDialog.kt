/*
 * Bottom sheet that lists Linker contacts. Construction inflates dialog_linking, wires the close
 * button and gives the list a vertical layout manager. A later setList call attaches a
 * LinkingAdapter to that already prepared list.
 */
package com.lorrenia.app.afair.widget

import android.content.Context
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvabex.mvvm_base.base.click
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Linker

class LinkingBottomSheetDialog(context: Context) : BottomSheetDialog(context) {
    init {
        createDialog()
    }

    fun createDialog() {
        setCancelable(true)
        setContentView(R.layout.dialog_linking)

        findViewById<ImageView>(R.id.close)!!.click {
            dismiss()
        }
        findViewById<RecyclerView>(R.id.mRecyclerView)!!.layoutManager =
                LinearLayoutManager(context)
    }

    fun setList(list: List<Linker>?) {
        // A null or empty list returns early, so any adapter set by an earlier call stays in
        // place.
        if (list == null || list.isEmpty())
            return
        val adapter = LinkingAdapter(context, list.toMutableList())
        findViewById<RecyclerView>(R.id.mRecyclerView)!!.adapter = adapter
    }
}
