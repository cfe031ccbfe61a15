package com.melvabex.mvvm_base.base.repository

/**
 * Description: 所有Repository ,绑定ViewModel
 *
 */
interface IRepository {
     /**
      * Called to release resources held by the repository; implementations may do nothing.
      */
     fun onClear()
}
