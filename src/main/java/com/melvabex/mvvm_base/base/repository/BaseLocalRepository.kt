/*
 * Abstract local data source; its onClear does nothing by default.
 */
package com.melvabex.mvvm_base.base.repository

abstract class BaseLocalRepository : IRepository {
    override fun onClear() {

    }
}
