/*
 * Holds a remote and a local source and clears both, remote first.
 */
package com.melvabex.mvvm_base.base.repository

abstract class BaseRepository <R : BaseRemoteRepository, L : BaseLocalRepository>(val remote: R, val local: L) : IRepository {
    override fun onClear() {
        remote.onClear()
        local.onClear()
    }

}
