/*
 * A view model with no repository that exposes a LiveData of Event-wrapped UserInfo for observers
 * to receive.
 */
package com.lorrenia.app.afair.ui.webview

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.melvabex.mvvm_base.base.Event
import com.melvabex.mvvm_base.base.repository.NoRepository
import com.melvabex.mvvm_base.base.viewmodel.BaseViewModel
import com.lorrenia.app.afair.model.UserInfo

class WebViewModel(application: Application) : BaseViewModel<NoRepository>(
    application
) {
    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    /**
     * Observers receive each UserInfo wrapped in an Event.
     */
    val mUserInfoEvent = MutableLiveData<Event<UserInfo>>()
}
