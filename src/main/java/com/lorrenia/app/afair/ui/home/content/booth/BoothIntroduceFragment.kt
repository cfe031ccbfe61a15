/*
 * Shows a booth's introduction: an optional video block, the brief text, a brief image and the
 * business text. The Booth is stored as JSON in the arguments and parsed on first access. setInfo
 * runs from initDataAndView, after the view exists, because every step uses requireView. The play
 * button opens VideoPlayerActivity, and the image opens PhotoBrowserActivity. The ViewModel is
 * created, but none of its loads are called here.
 */
package com.lorrenia.app.afair.ui.home.content.booth

import android.content.Intent
import android.view.View

import androidx.core.os.bundleOf
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels

import com.google.gson.Gson
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.view.BaseLazyFragment
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Booth
import com.lorrenia.app.afair.player.VideoPlayerActivity
import com.lorrenia.app.afair.ui.webview.PhotoBrowserActivity
import com.lorrenia.app.afair.utils.GlideUtils
import kotlinx.android.synthetic.main.fragment_booth_introduce.view.*

class BoothIntroduceFragment() : BaseLazyFragment<BoothDetailsViewModel, ViewDataBinding>() {
    // The booth travels in the arguments, so the fragment manager can recreate this page.
    constructor(boothInfo: Booth) : this() { arguments = bundleOf("booth" to Gson().toJson(boothInfo)) }
    // requireArguments throws if the fragment was built with the no-argument constructor and no
    // arguments were set later.
    private val boothInfo: Booth by lazy { Gson().fromJson(requireArguments().getString("booth"), Booth::class.java) }

    override val mViewModel: BoothDetailsViewModel by viewModels()
    override fun getLayoutId(): Int {
        return R.layout.fragment_booth_introduce
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }


    override fun onFragmentFirstVisible() {
    }

    override fun onFragmentVisibleToUser() {

    }

    override fun initViewObserver() {
    }



    override fun initDataAndView() {
        // The content is fixed once set, so pull-to-refresh is turned off.
        requireView().mRefreshLayout.isEnabled = false
        setInfo()
    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)

    }


    private fun setInfo(){
        // A null or empty video URL hides the title and the video layout. The cover load and the
        // play listener below still run on the hidden views.
        if (boothInfo.videoUrl.isNullOrEmpty()) {
            requireView().videoTitle.visibility = View.GONE
            requireView().videoLayout.visibility = View.GONE
        }

        GlideUtils.loadImage(mActivity,boothInfo.videoCoverUrl?:"",R.drawable.video_bg,R.drawable.video_bg,requireView().video)
        requireView().play.click {
            val intent = Intent(mActivity, VideoPlayerActivity::class.java)
            // The extras may be null when the booth has no cover or video URL.
            intent.putExtra("coverUrl",boothInfo?.videoCoverUrl)
            intent.putExtra("videoUrl",boothInfo?.videoUrl)
            intent.putExtra("title",boothInfo?.name)
            startActivity(intent)
        }
        requireView().desc.text = boothInfo.brief
        GlideUtils.loadImage(mActivity,boothInfo.briefImageUrl?:"",R.drawable.pay_unclick_bg,R.drawable.pay_unclick_bg,requireView().img)
        requireView().desc2.text = boothInfo.biz

        // The image is clickable only when briefImageUrl is non-null. The intent is built once,
        // with a one-item list and current index 0.
        boothInfo.briefImageUrl?.let {
            val intent = Intent(mActivity, PhotoBrowserActivity::class.java)
            val urls = ArrayList<String>()
            urls.add(it)
            intent.putStringArrayListExtra("imageUrls", urls)
            intent.putExtra("current", 0)

            requireView().img.click {
                mActivity.startActivity(intent)
            }
        }
    }
}
