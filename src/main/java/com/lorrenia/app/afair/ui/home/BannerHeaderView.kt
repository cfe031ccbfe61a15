/*
 * Builds the home banner header: it inflates a layout holding an SViewPager and a row of indicator
 * dots, and exposes the root view for the host to attach. setData hands a non-empty list to
 * BannerAdapter and starts a 12-second auto-advance timer. With more than one banner it also draws
 * the dots with the first one selected, and a page listener then redraws them for each selected
 * page. The timer and listener are replaced on every setData, and the timer keeps firing until
 * destroy is called, so the host has to call destroy when the header goes away.
 */
package com.lorrenia.app.afair.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.melvabex.mvvm_base.utils.DisplayUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Banner
import com.lorrenia.app.afair.widget.viewpager.SViewPager

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * 主界面 banner、控件
 */
class BannerHeaderView(
    val context: Context
) {
    /**
     * Inflated without a parent, so the layout's root layout parameters take effect only once the
     * host adds rootView to a container.
     */
    private val mRootView: View? =
        LayoutInflater.from(context).inflate(R.layout.banner, null)
    /**
     * Both lookups throw if the layout lacks these ids, so construction fails at once rather than
     * on first use.
     */
    private var mBannerViewpager: SViewPager = mRootView?.findViewById(R.id.viewpager) ?: throw NullPointerException()
    private var points: LinearLayout = mRootView?.findViewById(R.id.points) ?: throw NullPointerException()
    /**
     * Drawable for the selected dot. setPointSelect only stores a new value, which shows after the
     * dots are next rebuilt by setData or a page change.
     */
    private var pointSelect: Int = R.drawable.point_select
    private var mBannerAdapter: BannerAdapter? = null
    private var disposable: Disposable? = null

    init {
        // Gap between pages: 10dp converted to pixels.
        mBannerViewpager.pageMargin = DisplayUtils.dip2px(context, 10F)
    }

    val rootView: View
        get() = mRootView ?: throw NullPointerException()

    fun setPoints(isVisible: Boolean) {
        points.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setData(data: List<Banner>) {
        // Empty input leaves the pager and dots as they were, and a single banner gets no dots.
        if (data.isNotEmpty()) {
            setViewPager(data)
            if (data.size > 1) {
                setPoint(data, 0)
            }
        }
    }

    fun setPointsMBottom(dimen: Int) {
        // The cast requires points to sit directly in a FrameLayout. dimen is applied as a pixel
        // bottom margin, and the row height is fixed to dp_8.
        val params = points.layoutParams as FrameLayout.LayoutParams
        params.setMargins(0, 0, 0, dimen)
        params.height = context.resources.getDimension(R.dimen.dp_8).toInt()
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        points.layoutParams = params
    }

    fun setPointSelect(res: Int) {
        pointSelect = res
    }

    private fun setPoint(data: List<Banner>, pos: Int) {
        // Rebuilds every dot from scratch on each call. The dot at pos is dp_5 wide and as tall as
        // the row, the others are dp_5 squares, and each has a dp_3 left margin.
        points.removeAllViews()
        for (index in data.indices) {
            val point = View(context)
            if (index == pos) {
                val layout = LinearLayout.LayoutParams(
                    LinearLayout
                        .LayoutParams
                        .WRAP_CONTENT,
                    LinearLayout
                        .LayoutParams
                        .MATCH_PARENT
                )
                layout.width = context.resources.getDimension(R.dimen.dp_5).toInt()
                layout.leftMargin = context.resources.getDimension(R.dimen.dp_3).toInt()
                point.layoutParams = layout
                point.background =
                    context.resources.getDrawable(pointSelect)
            } else {
                val layout = LinearLayout.LayoutParams(
                    LinearLayout
                        .LayoutParams
                        .WRAP_CONTENT,
                    LinearLayout
                        .LayoutParams
                        .WRAP_CONTENT
                )
                layout.width = context.resources.getDimension(R.dimen.dp_5).toInt()
                layout.height = context.resources.getDimension(R.dimen.dp_5).toInt()
                layout.leftMargin = context.resources.getDimension(R.dimen.dp_3).toInt()
                point.layoutParams = layout
                point.background = context.resources.getDrawable(R.drawable.point_select)
            }
            points.addView(point)
        }
    }


    private fun setViewPager(data: List<Banner>) {
        mBannerAdapter = BannerAdapter(context, data)
        mBannerViewpager.adapter = mBannerAdapter
        // Keeps three pages on each side alive and lets pages draw outside the pager's bounds;
        // swiping is disabled when there is only one banner.
        mBannerViewpager.offscreenPageLimit = 3
        mBannerViewpager.clipChildren = false
        mBannerViewpager.setCanScroll(data.size > 1)
        // Advances one page every 12 seconds on the main thread, even with a single banner; the
        // adapter's modulo wraps the position. A new setData replaces the previous timer and page
        // listener.
        disposable?.dispose()
        mBannerViewpager.clearOnPageChangeListeners()
        disposable = Flowable.interval(12, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                mBannerViewpager.currentItem = mBannerViewpager.currentItem + 1
            }.subscribe()
        mBannerViewpager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                if (data.size > 1) {
                    // Folds the pager position back to a dot index; for example, position 5 with 3
                    // banners selects dot 2.
                    setPoint(data, position % data.size)
                }
            }
        })
    }

    /**
     * Stops only the auto-advance timer; the page listener stays attached to the pager.
     */
    fun destroy() {
        disposable?.dispose()
    }
}
