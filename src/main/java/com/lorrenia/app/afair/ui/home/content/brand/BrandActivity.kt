/*
 * Shows one brand's page: a header that switches between a video cover and an image banner, a
 * share sheet, and a two-tab pager. The brand id and name come from the launching intent.
 * initDataAndView asks the view model for the brand, and each mBrand emission fills the cover,
 * name, brief and banner and wires the play and switch buttons. The cached brand feeds
 * showShareDialog, so sharing shows nothing until an emission carries a non-null brand. Tabs and
 * pager are kept in step both ways: a tab selection moves the pager, and a page change selects its
 * tab.
 */
package com.lorrenia.app.afair.ui.home.content.brand

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.utils.DisplayUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.api.H5Address
import com.lorrenia.app.afair.model.Banner
import com.lorrenia.app.afair.model.Brand
import com.lorrenia.app.afair.player.VideoPlayerActivity
import com.lorrenia.app.afair.ui.home.BannerHeaderView
import com.lorrenia.app.afair.utils.GlideUtils
import com.lorrenia.app.afair.widget.ShareBottomSheetDialog
import com.lorrenia.app.afair.widget.ShareListener
import com.lorrenia.app.afair.widget.viewpager.IndicatorViewAdapter
import com.lorrenia.app.afair.widget.viewpager.SViewPager
import kotlinx.android.synthetic.main.activity_brand.*

class BrandActivity : BaseActivity<BrandViewModel, ViewDataBinding>() {

    // Created in initDataAndView and destroyed in onDestroy; nullable so onDestroy skips the call
    // if setup never ran.
    private var bannerHeaderView: BannerHeaderView? = null
    override val mViewModel: BrandViewModel by viewModels()
    // Pages in tab order: index 0 is the booth fragment and index 1 the live fragment, matching
    // the two tab titles.
    private val fragmentList: MutableList<Fragment> = ArrayList()

    // Mirrors the pager's selected page, written in onPageSelected; starts at 0, the first tab.
    var currentIndex = 0
    // Last brand delivered by mBrand, read by showShareDialog; null until the first emission with
    // data.
    internal var brand: Brand? = null

    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        bannerHeaderView?.destroy()

    }

    override fun initDataAndView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayUtils.setSystemUI(this, true)
        }


        // Clears earlier children so the container holds only this header view.
        banner.removeAllViews()
        bannerHeaderView = BannerHeaderView(this)
        bannerHeaderView?.setPoints(false)
        banner.addView(bannerHeaderView?.rootView)

        back.click {
            onBackPressed()
        }
        share.visibility = View.VISIBLE
        share.click {
            showShareDialog()
        }
        mName.text = intent.getStringExtra("name")
        // A missing id becomes an empty string, which is still passed to getBrand and to both
        // fragments.
        val brandId = intent.getStringExtra("id") ?: ""
        mViewModel.getBrand(brandId)
        mViewModel.mBrand.observe(this,  {
            brand = it.data
            val data = it.data
            // A null cover URL is passed as an empty string; the same drawable serves as both
            // placeholder and error image.
            GlideUtils.loadImage(this@BrandActivity,
                data?.videoCoverUrl?:"",
                R.drawable.pay_unclick_bg,
                R.drawable.pay_unclick_bg,
                cover
            )
            // The listener is replaced on each emission, so it launches with the latest data; with
            // no brand, the extras are null.
            play.click {
                val intent = Intent(this,VideoPlayerActivity::class.java)
                intent.putExtra("coverUrl",data?.videoCoverUrl)
                intent.putExtra("videoUrl",data?.videoUrl)
                intent.putExtra("title",data?.name)
                startActivity(intent)
            }
            // Loading or a failure brings no brand, and the name from the intent stays.
            mName.text = data?.name ?: mName.text
            mTvDesc.text = data?.brief
            // Only a non-empty list updates the count label and banner, so an empty or null list
            // leaves what an earlier emission set. Example: three URLs give a label with 3 and
            // banner positions 0 to 2.
            if (!data?.bannerList.isNullOrEmpty()) {
                imgnum.text = "共${data?.bannerList!!.size}张"
                setBanner(data?.bannerList)
            }

            // The two toggles swap the visibility of video and banner and exchange the two
            // background drawables, so the chosen button gets white text on btn_check_video.
            selectVideo.click {
                //切换到视频
                video.visibility = View.VISIBLE
                banner.visibility = View.GONE
                selectVideo.setTextColor(Color.WHITE)
                selectImgs.setTextColor(Color.BLACK)
                selectVideo.background = resources.getDrawable(R.drawable.btn_check_video)
                selectImgs.background = resources.getDrawable(R.drawable.btn_check_imgs)

            }
            selectImgs.click {
                video.visibility = View.GONE
                banner.visibility = View.VISIBLE
                selectVideo.setTextColor(Color.BLACK)
                selectImgs.setTextColor(Color.WHITE)
                selectVideo.background = resources.getDrawable(R.drawable.btn_check_imgs)
                selectImgs.background = resources.getDrawable(R.drawable.btn_check_video)
            }

        })

        initTabAndPager(brandId)
    }



    // Wraps each URL in a Banner whose index field is its list position, e.g. [a, b] gives
    // positions 0 and 1. A null list leaves the header unchanged.
    internal fun setBanner(data: List<String>?) {
        if (data != null) {
            val banners: MutableList<Banner> = ArrayList()
            for (i in data.indices) {
                banners.add(Banner("",data[i],null,i,0,null))
            }
            bannerHeaderView?.setData(banners)

        }
    }


    private fun initTabAndPager(brandId: String) {
        // Titles are added in the same order as fragmentList, so tab position i maps to page i.
        val mTitles = listOf("展台","直播")
        for (i in mTitles.indices) {
            val tab: XTabLayout.Tab = titleIndicator.newTab()
            tab.text = mTitles[i]
            titleIndicator.addTab(tab)
        }

        fragmentList.add(BrandBoothFragment(brandId))
        fragmentList.add(LiveFragment(brandId))

        // Tab selection drives the pager by position.
        titleIndicator.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: XTabLayout.Tab) {

            }

            override fun onTabSelected(tab: XTabLayout.Tab) {
                contentViewPager.setCurrentItem(tab.position)
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {

            }
        })
        titleIndicator.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: XTabLayout.Tab) {

            }

            override fun onTabSelected(tab: XTabLayout.Tab) {
                contentViewPager.setCurrentItem(tab.position)
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {

            }
        })
        val indicatorViewAdapter = IndicatorViewAdapter(supportFragmentManager, fragmentList)
        indicatorViewAdapter.notifyDataSetChanged()
        contentViewPager.adapter = indicatorViewAdapter
        contentViewPager.setCanScroll(true)

        contentViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Selecting the tab at the same position keeps the indicator in step when the user
            // swipes. The !! needs a tab for every page, which holds while both lists have two
            // entries.
            override fun onPageSelected(position: Int) {

                currentIndex = position
                val tab = titleIndicator.getTabAt(position)
                tab!!.select()

            }

        })
    }

    override fun initViewObserver() {
        super.initViewObserver()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_brand
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    // The dialog is built on the first call and reused. Each call refreshes its content from the
    // current brand, with a link made of H5Address.BRAND followed by the brand id.
    private fun showShareDialog() {
        if (shareBottomSheetDialog == null) {
            shareBottomSheetDialog = ShareBottomSheetDialog(this,object : ShareListener{
                override fun dismiss() {

                }

                override fun shareCopyLink() {

                }

                override fun sharePYQ() {

                }

                override fun shareQQ() {

                }

                override fun shareWX() {

                }

                override fun shareWeiBo() {

                }
            })

        }
        if (brand!=null) {
            shareBottomSheetDialog!!.setContent(
                brand!!.name,
                brand!!.brief,
                H5Address.BRAND + brand!!.id,
                brand!!.videoCoverUrl
            )
            shareBottomSheetDialog!!.show()
        }

    }
}
