package com.melvabex.mvvm_base

import android.app.Application
import com.melvabex.mvvm_base.utils.ConUtils

/**
 * Application基类：先保存全局Context，再调用子类的init()
 */
abstract class BaseApplication : Application() {

    /**
     * Subclasses put their setup in init(), not onCreate(), so ConUtils is always set first.
     */
    override fun onCreate() {
        super.onCreate()
        // ConUtils must hold the context before init(), since init() and everything after it may
        // read settings through ConUtils.mContext().
        ConUtils.init(this)
        init()
    }

    /**
     * 子类在此初始化网络拦截器等
     */
    open fun init() {}
}
