/*
 * Repository for view models that need no data source; onClear does nothing.
 */
package com.melvabex.mvvm_base.base.repository

class NoRepository : IRepository {
    override fun onClear() {

    }
}
