/*
 * Extends ViewPager with a flag. When the flag is false, both touch callbacks return false without
 * calling the superclass, so drags are neither intercepted from children nor turned into page
 * swipes.
 */
package com.lorrenia.app.afair.widget.viewpager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager whose swiping can be turned off; setCurrentItem still works when it is off.
 */
class SViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var mCanScroll = true

    fun setCanScroll(canScroll: Boolean) {
        mCanScroll = canScroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return mCanScroll && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return mCanScroll && super.onTouchEvent(ev)
    }
}
