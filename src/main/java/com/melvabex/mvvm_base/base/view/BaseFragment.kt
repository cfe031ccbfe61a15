/*
 * Base fragment that connects a ViewModel, and optionally data binding, to the fragment's
 * lifecycle. The ViewModel is registered as a lifecycle observer in onCreate. The layout is
 * inflated through DataBindingUtil only when the subclass names a concrete binding type, and the
 * ViewModel is then bound under the subclass's variable id. On the first onViewCreated, the
 * loading dialog and the ViewModel's one-shot UI events are hooked up. initDataAndView then runs
 * on every view creation, while initViewObserver runs only on the first.
 */
package com.melvabex.mvvm_base.base.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.melvabex.mvvm_base.base.viewmodel.BaseViewModel
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.utils.ToastUtils
import java.lang.reflect.ParameterizedType

/**
 * Description: Fragment基类，与 BaseActivity 相同的模式
 */
abstract class BaseFragment<out VM : BaseViewModel<*>, V : ViewDataBinding> : Fragment() {

    private var mBinding: V? = null
    protected var mLoadingDialog: LoadingDialog? = null
    protected lateinit var mActivity: FragmentActivity
    // The dialog, the default UI events and initViewObserver are set up once per fragment, not on
    // every view re-creation, so observers do not pile up.
    private var mIsObserverRegistered = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = requireActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mViewModel is read here, so a subclass's property must already be available at onCreate.
        lifecycle.addObserver(mViewModel) // Fragment周期感知ViewModel周期
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (isUseViewDataBinding()) {
            // Inflated without attaching to the container, because the fragment manager adds the
            // root view itself.
            val binding: V = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
            binding.setVariable(getMViewModelVariableId(), mViewModel)
            binding.lifecycleOwner = this
            mBinding = binding
            return binding.root
        }
        // Without a binding type, the view is inflated plainly and mBinding stays null.
        return inflater.inflate(getLayoutId(), container, false)
    }

    // Runs once the view exists, so subclasses can use requireView() and synthetic views.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag is still false on the first view, so the dialog and default events are set up
        // before initDataAndView, and initViewObserver runs after it.
        if (!mIsObserverRegistered) {
            createTipDialog()
            registerDefUIEvent()
        }
        initDataAndView()
        if (!mIsObserverRegistered) {
            mIsObserverRegistered = true
            initViewObserver()
        }
    }

    // Reads the second type argument (V); plain ViewDataBinding means no binding.
    private fun isUseViewDataBinding(): Boolean {
        val type = javaClass.genericSuperclass
        if (type is ParameterizedType) {
            // Index 1 is V. For example, FragmentHomeBinding gives true, while plain
            // ViewDataBinding gives false. A subclass whose direct parent is not parameterized
            // also gives false.
            val tp = type.actualTypeArguments[1]
            return tp is Class<*> && ViewDataBinding::class.java != tp && ViewDataBinding::class.java.isAssignableFrom(tp)
        }
        return false
    }

    /**
     * 注册框架默认的UI响应：Toast、加载对话框、关闭界面、开启界面
     */
    protected open fun registerDefUIEvent() {
        // Each value is wrapped in an Event, so anything already consumed is not acted on again
        // when it is redelivered.
        mViewModel.mDefUIEvent.mToastEvent.observe(this, Observer {
            it.contentIfNotHandled?.let {
                ToastUtils.showToast(mActivity.applicationContext, it)
            }
        })
        mViewModel.mDefUIEvent.onBackEvent.observe(this, Observer {
            it.contentIfNotHandled?.let {
                mActivity.onBackPressed()
            }
        })
        mViewModel.mDefUIEvent.onFinishEvent.observe(this, Observer {
            it.contentIfNotHandled?.let {
                mActivity.finish()
            }
        })
        mViewModel.mDefUIEvent.mStartActivity.observe(this, Observer {
            it.contentIfNotHandled?.let {
                // Starts the activity class carried by the event, with no extras.
                startActivity(Intent(mActivity, it))
            }
        })
        mViewModel.mDefUIEvent.isShowLoadView.observe(this, Observer {
            it.contentIfNotHandled?.let {
                // Both calls do nothing when createTipDialog left mLoadingDialog null.
                if (it) showLoadingDialog() else dismissDialog()
            }
        })
    }

    protected fun showLoadingDialog() {
        mLoadingDialog?.showDialog()
    }

    protected fun dismissDialog() {
        mLoadingDialog?.dismissDialog()
    }

    /**
     * 子类在此创建 mLoadingDialog；为 null 时不显示加载框
     */
    protected open fun createTipDialog() {}

    /**
     * 初始化ViewModel的id
     */
    protected abstract fun getMViewModelVariableId(): Int

    /**
     * 初始化ViewModel
     */
    protected abstract val mViewModel: VM

    /**
     * 布局layout的id
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 初始化数据和View，在 initViewObserver 之前
     */
    protected open fun initDataAndView() {}

    /**
     * 初始化livedata 的监听，只调用一次
     */
    protected open fun initViewObserver() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding on each view destruction, because the fragment instance can outlive
        // its view.
        mBinding?.unbind()
        mBinding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed here so that a dialog still showing does not outlive the fragment.
        mLoadingDialog?.dismissDialog()
    }
}
