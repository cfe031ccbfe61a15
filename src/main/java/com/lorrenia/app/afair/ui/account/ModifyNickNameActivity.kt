/*
 * Lets the user edit their nickname. The current name arrives as the "nickName" intent extra, the
 * toolbar's right-hand text acts as the save button, and a valid name is sent through
 * UserInfoViewModel.modifyNickName. When mModifyNickNameSuccess fires, the stored user info is
 * updated and a ModifyNickNameSuccessEvent is posted on EventBus for other screens, after which
 * the activity closes.
 */
package com.lorrenia.app.afair.ui.account

import android.graphics.Color
import androidx.activity.viewModels
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.utils.ToastUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.event.ModifyNickNameSuccessEvent
import com.lorrenia.app.afair.utils.SPUtils
import com.lorrenia.app.afair.widget.RPToolbar
import kotlinx.android.synthetic.main.activity_modifynickname.*
import org.greenrobot.eventbus.EventBus

class ModifyNickNameActivity : BaseActivity<UserInfoViewModel, ViewDataBinding>() {

    private val viewModel by viewModels<UserInfoViewModel>()
    override fun getLayoutId(): Int {
        return R.layout.activity_modifynickname
    }

    override val mViewModel: UserInfoViewModel
        get() = viewModel

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun initDataAndView() {
        RPToolbar.newBuilder(findViewById(R.id.mToolbar)).setBackImgClickListener {
            onBackPressed()
        }.setBackIconIsShow(true)
            .setToolBarTitle(R.string.modify_nickname)
        mTvRightText.text = "保存"
        mTvRightText.setTextColor(Color.BLACK)
        // If the extra is missing, this gives null, and the field starts empty.
        val nickName = intent.getStringExtra("nickName")
        mEtNickName.setText(nickName)
        mTvRightText.click {
            // Empty input and names longer than 10 characters only show a toast. A name of exactly
            // 10 characters is sent, but one of 11 never reaches the view model.
            if (mEtNickName.text.toString().isNotEmpty()) {
                if (mEtNickName.text.toString().length > 10) {
                    ToastUtils.showToast(this@ModifyNickNameActivity,"输入的昵称过长")
                } else {
                    viewModel.modifyNickName(mEtNickName.text.toString())
                }
            } else {
                ToastUtils.showToast(this@ModifyNickNameActivity,"请输入昵称")
            }
        }

        viewModel.mModifyNickNameSuccess.observe(this, Observer {
            // contentIfNotHandled yields the value only on its first read, so an event that was
            // already handled does not save or finish again.
            val modifyNickNameSuccess = it.contentIfNotHandled
            if (modifyNickNameSuccess != null) {
                // The local copy changes only after the server reports success, and the name saved
                // and posted is whatever the field holds at this moment.
                val userInfo = SPUtils.getUserInfo()
                userInfo?.name = mEtNickName.text.toString()
                SPUtils.saveUserInfo(userInfo)
                EventBus.getDefault().post(ModifyNickNameSuccessEvent(mEtNickName.text.toString()))
                ToastUtils.showToast(this@ModifyNickNameActivity,"昵称修改成功")
                finish()
            }
        })
    }
}
