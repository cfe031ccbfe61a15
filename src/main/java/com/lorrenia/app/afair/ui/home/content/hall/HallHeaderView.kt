/*
 * Inflates the hall_header layout once, with no parent, and keeps its title and content text
 * views. getRootView returns that single root, which callers attach where the header is needed.
 */
package com.lorrenia.app.afair.ui.home.content.hall

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Content

class HallHeaderView constructor(val context: Context) {
    private var mRootView: View? = null
    private var mTitle: TextView?
    private var mDesc: TextView?
    init {
        mRootView = LayoutInflater.from(context).inflate(R.layout.hall_header, null)
        mTitle = mRootView!!.findViewById(R.id.title)
        mDesc = mRootView!!.findViewById(R.id.content)
    }

    fun getRootView(): View {
        return mRootView!!
    }

    fun setData(data: Content) {
    }
}
