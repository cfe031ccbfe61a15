/*
 * Abstract remote data source; its onClear does nothing by default.
 */
package com.melvabex.mvvm_base.base.repository

abstract class BaseRemoteRepository : IRepository {
    override fun onClear() {

    }
}
