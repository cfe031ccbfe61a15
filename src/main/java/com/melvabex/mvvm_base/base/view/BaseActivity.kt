/*
 * Base activity for MVVM screens. onCreate locks the screen to portrait, sets dark status-bar
 * icons, and then runs these steps in order: parameter setup, layout and binding, loading-dialog
 * creation, default UI-event observers, data and view setup, and custom observers. Subclasses
 * supply the layout id, the view model and its binding variable id. The binding is used only when
 * the second type argument is a concrete ViewDataBinding subclass. The view model observes this
 * activity's lifecycle and sends toast, back, finish, start-activity and loading events through
 * LiveData. checkPermission requests missing runtime permissions, and onRequestPermissionsResult
 * passes the outcome to the grant, rationale or settings hooks.
 */
package com.melvabex.mvvm_base.base.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.melvabex.mvvm_base.base.Event
import com.melvabex.mvvm_base.base.viewmodel.BaseViewModel
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.utils.LogUtils
import com.melvabex.mvvm_base.utils.ToastUtils
import java.lang.reflect.ParameterizedType

/**
 * Description:UI基类
 *
 */
abstract class BaseActivity<out VM : BaseViewModel<*>, V : ViewDataBinding> :
    AppCompatActivity() {

    /**
     * Assigned only on the binding path, which is why onDestroy checks isInitialized before
     * unbinding.
     */
    private lateinit var mBinding : V  //DataBinding
    /**
     * Null unless a subclass assigns it, usually in createLoadTipDialog; while it is null, showing
     * or dismissing the dialog does nothing.
     */
    protected var mLoadingDialog: LoadingDialog? = null
    /**
     * Request code that onRequestPermissionsResult matches to recognise results of
     * checkPermission.
     */
    val REQUEST_PERMISSION_CODE = 1001
    /**
     * On every call, the resources' configuration is reset to defaults, so settings such as a user
     * font scale are replaced before any lookup.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        val configuration = Configuration()
        configuration.setToDefaults()
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return resources
    }


    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        //强制竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        //设置状态栏图标为黑色
        changeStatusBarTextImgColor(true)
        // The orientation and status-bar flags are set before super.onCreate. The steps below
        // depend on this order: observers read mViewModel, and the dialog is created before the
        // loading event is observed.
        super.onCreate(savedInstanceState)
        initParams()
        initDataBinding()
        createLoadTipDialog()
        registerDefUIEvent()
        initDataAndView()
        initViewObserver()
    }


    /**
     * 修改状态栏图标颜色
     */
    fun changeStatusBarTextImgColor(isBlack: Boolean) {
        // Assigns the flags rather than adding to them, so any other system UI flags set earlier
        // are cleared.
        if (isBlack) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    //是否使用viewModel
    private fun isUseViewDataBinding(): Boolean {
        // Reads the subclass's generic superclass. For BaseActivity<MainVM, ActivityMainBinding>,
        // argument 1 is ActivityMainBinding, a proper subclass, so the result is true. With
        // ViewDataBinding itself, or with a superclass that is not parameterized, the result is
        // false.
        var isViewDataBinding= false
        val type = javaClass.genericSuperclass
        if (type is ParameterizedType) {
            val tp = type.actualTypeArguments[1]
            if (ViewDataBinding::class.java != tp && ViewDataBinding::class.java.isAssignableFrom(tp as Class<*>)) {
                isViewDataBinding=true
            }
        }
        return isViewDataBinding
    }

    //初始化DataBinding
    private fun initDataBinding() {
        if (isUseViewDataBinding()) {
            // Inflates the layout and sets it as the content view; the view model is then bound
            // under the variable id the subclass returns.
            mBinding = DataBindingUtil.setContentView(this, getLayoutId())  // 创建ViewDataBinding
            mBinding.setVariable(getMViewModelVariableId(), mViewModel)
            // Lets LiveData used in layout expressions follow this activity's lifecycle.
            mBinding.lifecycleOwner = this // 设置感知生命周期
        } else {
            setContentView(getLayoutId())
        }
        // Runs on both paths, so mViewModel must already be available here even when no binding is
        // used.
        lifecycle.addObserver(mViewModel) // 设置Activity周期感知ViewModel周期
    }

    /**
     * Hook for subclasses to assign mLoadingDialog; it runs before registerDefUIEvent so the
     * loading event finds a dialog.
     */
    protected open fun createLoadTipDialog() {}


    /**
     * 注册框架默认的可以通用的UI响应方式，包含:
     * 1.Toast
     * 2.加载对话框
     * 3.Finish界面
     */
    protected open fun registerDefUIEvent() {
        //显示弹窗
        mViewModel.mDefUIEvent.mToastEvent.observe(this, Observer {
            // Each handler below acts only when contentIfNotHandled returns a non-null value.
            it.contentIfNotHandled?.let {
                ToastUtils.showToast(applicationContext, it)
            }
        })

        //关闭界面
        mViewModel.mDefUIEvent.onBackEvent.observe(this, Observer {
            it.contentIfNotHandled?.let {
                // Uses onBackPressed rather than finish, so back-press overrides in subclasses
                // still apply.
                onBackPressed() //内部调用finish
            }
        })

        //关闭界面
        mViewModel.mDefUIEvent.onFinishEvent.observe(this, Observer {
            it.contentIfNotHandled?.let {
                finish()
            }
        })

        //开启界面
        mViewModel.mDefUIEvent.mStartActivity.observe(this, Observer {
            it.contentIfNotHandled?.let {
                // The event carries a Class, which is started with an explicit intent that has no
                // extras.
                startActivity(Intent(this, it))
            }
        })
        //弹窗
        mViewModel.mDefUIEvent.isShowLoadView.observe(this, Observer {
        it.contentIfNotHandled?.let {
            // true shows the loading dialog and false hides it; neither does anything while
            // mLoadingDialog is null.
            if (it){
                showLoadingDialog()
            }else{
                dismissDialog()
            }
        }
        })
    }
    /**
     * 打开等待框
     */
    protected fun  showLoadingDialog(){
        mLoadingDialog?.showDialog()
        LogUtils.d("ShowDialog","Dialog is $mLoadingDialog")
    }
    /**
     * 隐藏等待框
     */
    protected fun dismissDialog(){
        mLoadingDialog?.dismissDialog()

    }
    /**
     * 初始化附件参数
     */
    protected open fun initParams() {

    }

    /**
     * 初始化ViewModel的id
     * @return BR的id
     */
    protected abstract fun getMViewModelVariableId(): Int

    /**
     * 初始化ViewModel
     * @return 继承BaseViewModel的ViewModel
     */
    protected abstract val mViewModel: VM

    /**
     * 初始化根布局
     * @return 布局layout的id
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 初始化数据
     */
    protected   open fun initDataAndView() {}

    /**
     *  初始化livedata 的监听
     */
    protected open fun initViewObserver() {

    }


    /**
     * 创建ViewModel
     */
    open fun <T : ViewModel> createViewModel(activity: FragmentActivity, cls: Class<T>): T {
        // Scopes the view model to the given activity, so repeated calls with the same class
        // return the same instance while that activity's store lives.
        return ViewModelProviders.of(activity).get(cls)
    }


    /**
     * 动态权限请求相关
     */
    open fun checkPermission(permissions: Array<String>): Boolean {
        // Below API 23 there are no runtime permissions, so every permission counts as granted and
        // nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        //创建一个mPermissionList，逐个判断哪些权限未授予，未授予的权限存储到mPermissionList中
        val mPermissionList = ArrayList<String>()
        // Returns false whenever any permission is missing. The request itself is asynchronous, so
        // the final outcome arrives in onRequestPermissionsResult.
        var hasPermission=true
        for (permission in permissions) {
            if ((ContextCompat.checkSelfPermission(this, permission)) == PackageManager.PERMISSION_DENIED) {
                //没有权限，则添加到列表中
                hasPermission = false
                mPermissionList.add(permission)
            }
        }
        if (mPermissionList.size > 0) {//有权限没有通过，需要申请
            //请求权限方法
            val needRequestPermissionList = mPermissionList.toTypedArray()//将List转为数组
            // Only the denied permissions are requested, all under REQUEST_PERMISSION_CODE. With
            // an empty input array, nothing is requested and true is returned.
            requestPermissions(needRequestPermissionList, REQUEST_PERMISSION_CODE)
        }
        return hasPermission
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results with any other request code are left to the superclass only.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //权限请求返回结果
        if (requestCode == REQUEST_PERMISSION_CODE) {
            //存放没有通过的权限
            val mNeedReqPermissions = ArrayList<String>()
            // i pairs each grant result with the permission at the same index.
            var i = 0
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    mNeedReqPermissions.add(permissions[i])
                }
                i++
            }
            if (mNeedReqPermissions.size > 0) {//有权限没有通过
                //被拒的权限是否都可以再次解释原因
                var willDontAskAgain = true
                // The flag stays true only if every denied permission still allows a rationale.
                // For example, CAMERA with a rationale and STORAGE without one gives false, so
                // both go to the settings dialog.
                for (s in mNeedReqPermissions) {
                    //没有禁止再次提示
                    willDontAskAgain = willDontAskAgain and this.shouldShowRequestPermissionRationale(s)
                }
                if (willDontAskAgain) {
                    //解释权限
                    showRationaleDialog(mNeedReqPermissions)
                } else {
                    //用户点击了禁止权限
                    showOpenSettingDialog(mNeedReqPermissions)
                }
            } else {//全部权限通过
                // Called when no returned result is denied.
                onPermissionGrant()
            }
        }
    }
    /**
     * 全部权限通过回调
     */
    protected open fun onPermissionGrant() {

    }

    /**
     * 禁止权限，但未选择“不再询问”，需要再次解释权限原因
     *
     */
    protected open fun showRationaleDialog(mNeedReqPermissions: MutableList<String>) {

    }

    /**
     * 禁止权限，选择“不再询问”，需要提示用户手动打开
     */
    protected open fun showOpenSettingDialog(mNeedReqPermissions: MutableList<String>) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // This guard is needed because mBinding is never assigned on the plain setContentView
        // path.
        if (this::mBinding.isInitialized) mBinding.unbind()
    }

}
