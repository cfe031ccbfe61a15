/*
 * Shows the enterprise certification result for the cached user's state, read once from SPUtils
 * when the view is set up. State 1 hides the confirm button, while states 2 and 3 show it, each
 * with its own icon and texts. Any other value, or a missing user, matches no branch and leaves
 * the layout as inflated. Pressing confirm calls the view model's confirm(). A SUCCESS result on
 * its confirm LiveData then posts RefreshUserInfoEvent on the default EventBus and closes the
 * screen.
 */
package com.lorrenia.app.afair.ui.mine.buyeradmin

import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.event.RefreshUserInfoEvent
import com.lorrenia.app.afair.utils.SPUtils
import com.lorrenia.app.afair.widget.RPToolbar
import com.lorrenia.app.afair.widget.ShareBottomSheetDialog
import com.lorrenia.app.afair.widget.ShareListener
import kotlinx.android.synthetic.main.activity_buyeradmin_state.*
import org.greenrobot.eventbus.EventBus

class BuyerAdminStateActivity : BaseActivity<BuyerAdminViewModel, ViewDataBinding>() {
    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null
    /**
     * The viewModels() delegate scopes this instance to the activity, so it outlives configuration
     * changes for as long as the activity lives.
     */
    override val mViewModel: BuyerAdminViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.activity_buyeradmin_state
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun initDataAndView() {
        // The back arrow delegates to onBackPressed. The right image is hidden, so its share
        // handler cannot be reached from the toolbar while that setting holds.
        RPToolbar.newBuilder(mToolbar as Toolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setRightImgIsShow(false)
            .setRightImgClickListener { showShareDialog() }
            .setToolBarTitle("企业认证")

        // This reads the locally cached user rather than fetching it, so the state shown is
        // whatever was last saved.
        val userInfo = SPUtils.getUserInfo()

        when (userInfo?.state) {
            1 -> {
                //待审核
                mTvConfirm.visibility = View.GONE

                desc.text =
                    "企业身份认证是对用户身份职业的确认，认证通过之后用户\n" +
                            "即可获取展商联系方式"

                icon.setImageResource(R.mipmap.icon_wait)

                state.text = "资料已提交，等待人工审核"
                stateDesc.text = "预计1个工作日内审核完毕"
            }
            // States 2 and 3 both expose the confirm button. Only state 3 changes the second line
            // of the description.
            2 -> {
                //失败
                mTvConfirm.visibility = View.VISIBLE
                desc.text =
                    "企业身份认证是对用户身份职业的确认，认证通过之后用户\n" +
                            "即可获取展商联系方式"

                icon.setImageResource(R.mipmap.icon_defeat)

                state.text = "审核未通过"
                stateDesc.text = "该企业已有认证管理员，请联系管理\n员将您添加为企业成员"
            }
            3 -> {
                //成功
                mTvConfirm.visibility = View.VISIBLE
                desc.text =
                    "企业身份认证是对用户身份职业的确认，认证通过之后用户\n" +
                            "将成为该企业的管理员"

                icon.setImageResource(R.mipmap.icon_success)

                state.text = "审核认证成功！"
                stateDesc.text =
                    "您已成为企业管理员，您可以在“我的-成员管理”\n" +
                            "中添加该企业采购员"
            }
        }

        // The click listener is attached in every state, but it can only fire where the button is
        // visible, which is states 2 and 3.
        mTvConfirm.click {
            mViewModel.confirm()
        }

        // Only SUCCESS is acted on. Any other status keeps the screen open, so confirm can be
        // pressed again. The event is posted before finish() so subscribers receive it as this
        // screen closes.
        mViewModel.confirm.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                EventBus.getDefault().post(RefreshUserInfoEvent())
                finish()
            }
        })

    }

    private fun showShareDialog() {
        // The dialog is built lazily on the first call and kept in the field, so later calls reuse
        // the same instance.
        if (shareBottomSheetDialog == null) {
            shareBottomSheetDialog =
                    ShareBottomSheetDialog(this, object : ShareListener {
                        override fun sharePYQ() {
                        }

                        override fun shareQQ() {
                        }

                        override fun shareWX() {
                        }

                        override fun shareWeiBo() {
                        }

                        override fun shareCopyLink() {
                        }

                        override fun dismiss() {
                        }
                    })
        }
    }
}
