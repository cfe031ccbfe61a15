/*
 * Gives a ViewModel with no real repository: getRepo returns a no-op IRepository until setRepo
 * replaces it, and onCleared clears whichever is set.
 */
package com.melvabex.mvvm_base.base.viewmodel

import android.app.Application

import com.melvabex.mvvm_base.base.repository.IRepository

class NoViewModel(application: Application) : BaseViewModel<IRepository>(application) {
    private var repo: IRepository = object : IRepository {
        override fun onClear() {

        }
    }

    override fun getRepo(): IRepository {
        return repo
    }

    fun setRepo(repo: IRepository) {
        this.repo = repo
    }

}
