/*
 * Handles two profile edits, a nickname change and an avatar upload, through `request` calls to
 * the same `ApiService`. The nickname path is a single `modifyUser` call. The avatar path chains
 * three calls: fetch upload credentials for the file's name, upload the file with `AliOSSService`,
 * then `modifyUser` with what the upload returned. Success is reported as `Event(true)` on a
 * per-operation LiveData, and failures go to the shared toast event. The loading dialog is shown
 * in `onStart` and hidden when the call finishes.
 */
package com.lorrenia.app.afair.ui.account

import android.app.Application
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.melvabex.mvvm_base.base.Entity
import com.melvabex.mvvm_base.base.Event
import com.melvabex.mvvm_base.base.net.RetrofitUtils
import com.melvabex.mvvm_base.base.repository.NoRepository
import com.melvabex.mvvm_base.base.viewmodel.BaseViewModel
import com.melvabex.mvvm_base.base.viewmodel.RequestCallBack
import com.melvabex.mvvm_base.utils.FileUtils
import com.lorrenia.app.afair.alioss.AliOSSService
import com.lorrenia.app.afair.api.ApiService
import com.lorrenia.app.afair.bean.ModifyUser
import com.lorrenia.app.afair.bean.UserIcon
import com.lorrenia.app.afair.model.event.ModifyUserIconSuccessEvent
import org.greenrobot.eventbus.EventBus
import java.io.File

class UserInfoViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    /**
     * Created once per view model and used by both operations.
     */
    val apiService = RetrofitUtils.createServiceInstance(ApiService::class.java)

    /**
     * Set only to `Event(true)` on success; failures never touch it and raise a toast instead.
     */
    val mModifyNickNameSuccess = MutableLiveData<Event<Boolean>>()
    val mUploadUserIcon = MutableLiveData<Event<Boolean>>()
    override fun getRepo(): NoRepository = NoRepository()

    /**
     * 修改昵称
     */
    fun modifyNickName(nickName: String) {
        // The third argument is 1 here and 2 in the avatar update; the nickname goes in the second
        // field and the other fields stay null.
        request(apiService.modifyUser(ModifyUser(null, nickName, 1, null)), object : RequestCallBack<Entity<String>> {
            override fun onStart() {
                isShowLoadingDialog(true)
            }

            override fun onSuccess(t: Entity<String>) {
                isShowLoadingDialog(false)
                mModifyNickNameSuccess.value = Event(true)
            }

            override fun onFail(msg: String, code: Int) {
                isShowLoadingDialog(false)
                mDefUIEvent.mToastEvent.value = Event(msg)
            }

            override fun onError(throwable: Throwable) {
                mDefUIEvent.mToastEvent.value = Event("服务器异常")
            }
        })
    }

    fun getAliOSSSTS(output: Uri) {
        val file: File? = FileUtils.uri2File(output, getApplication())
        // The credentials request carries only the file name, the text after the last "/":
        // "/storage/pics/avatar.jpg" gives "avatar.jpg".
        request(apiService.getAliOSSSTS(UserIcon(file!!.absolutePath.substring(file.absolutePath.lastIndexOf("/") + 1, file.absolutePath.length)))
                .flatMap { t ->
                    return@flatMap AliOSSService.uploadFile(getApplication(), t.data, file.absolutePath)
                }
                .flatMap {
                    // Type 2 update, with the upload result's `data` as the first field.
                    apiService.modifyUser(ModifyUser(it.data, null, 2, null))
                }, object : RequestCallBack<Entity<String>> {
            override fun onStart() {
                isShowLoadingDialog(true)
            }

            override fun onSuccess(t: Entity<String>) {
                isShowLoadingDialog(false)
                // Posted on the EventBus as well, so subscribers outside this view model learn of
                // the new avatar along with this screen's observer.
                EventBus.getDefault().post(ModifyUserIconSuccessEvent())
                mUploadUserIcon.value = Event(true)
            }

            override fun onFail(msg: String, code: Int) {
                isShowLoadingDialog(false)
                mDefUIEvent.mToastEvent.value = Event(msg)
            }

            override fun onError(throwable: Throwable) {
                isShowLoadingDialog(false)
                throwable.message
                // The toast shows a fixed message whatever the throwable was.
                mDefUIEvent.mToastEvent.value = Event("服务器异常")
            }
        })
    }
}
