/*
 * Shows today's date, the device's place and weather, and a paged list of services. On start it
 * asks for the two location permissions. Once they are granted it picks GPS or network, shows the
 * last known fix and then listens for updates. Each fix is turned into a place name off the main
 * thread, and that name feeds a weather request. List pages are requested from the view model with
 * mPage; the observed result replaces the list while mPage equals initPage and is appended
 * otherwise, and refresh, error and empty taps reset mPage first.
 */
package com.lorrenia.app.afair.ui.service

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.adapter.SimpleLoadMoreView
import com.melvabex.mvvm_base.base.view.BaseFragment
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.base.widget.statelayout.StateLayout
import com.melvabex.mvvm_base.utils.TimeConvertUtils
import com.melvabex.mvvm_base.utils.ToastUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Service
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.widget.PermissionDialog
import com.yanzhenjie.permission.AndPermission
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ServiceFragment : BaseFragment<ServiceViewModel, ViewDataBinding>() {

    private val viewModel: ServiceViewModel by viewModels()

    override fun getMViewModelVariableId() = -1

    override fun getLayoutId(): Int = R.layout.fragment_service

    /**
     * The base class gets the same viewModels() instance that the rest of this class calls
     * directly.
     */
    override val mViewModel: ServiceViewModel get() = viewModel
    private var mAdapter: ServiceAdapter? = null
    //位置管理器
    private var locationManager: LocationManager? = null
    // 提供者
    private var provider: String? = null

    /**
     * Only onLocationChanged does anything, and it ignores a null location. getLocation registers
     * this listener and onDestroyView removes it.
     */
    var locationListener: LocationListener = object : LocationListener {

        //位置改变后回调
        override fun onLocationChanged(location: Location?) {
            if (location != null){
                showLocation(location)
            }
        }

        //状态改变后回调
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

        //位置提供者可用是回调
        override fun onProviderEnabled(provider: String) {}

        //位置提供者不可用是回调
        override fun onProviderDisabled(provider: String) {}
    }

    /**
     * Asks the Geocoder for at most one address. The elvis to emptyList() is needed because an
     * RxJava 2 fromCallable that returns null ends in an error rather than an item.
     */
    private fun showLocation(location: Location) {
        val coder = Geocoder(mActivity, Locale.getDefault())
        //解析经纬度：查询可能走网络，放在 io 线程，结果回到主线程显示；失败记日志
        mGeocoding.add(Observable.fromCallable { coder.getFromLocation(location.latitude, location.longitude, 1) ?: emptyList() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                if (!list.isNullOrEmpty()) {
                    // Only the first address is used, so a place name and a weather request are
                    // made for each fix that resolves.
                    val address = list[0]
                    // adminArea and locality are joined with no separator; a part the geocoder left out
                    // is skipped in the text and sent empty to the weather request.
                    requireView().findViewById<TextView>(R.id.address).text = listOfNotNull(address.adminArea, address.locality).joinToString("")
                    viewModel.getWeather(address.adminArea.orEmpty(), address.locality.orEmpty())
                }
            }, { Log.e(TAG, "geocoding failed", it) }))
    }

    // 未完成的地址解析，视图销毁时取消
    private val mGeocoding = CompositeDisposable()

    /**
     * The lint check is suppressed because this method is only called from the onGranted callback
     * in requestPermission.
     */
    @SuppressLint("MissingPermission")
    private fun getLocation() {
        // 获取位置管理器
        locationManager = mActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 获取位置提供器，GPS或是NetWork
        val providers = locationManager!!.allProviders
        // GPS is preferred when both providers exist. If neither exists, a toast is shown and
        // nothing is registered, so provider keeps its old value, which is null on the first call.
        provider = if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            LocationManager.GPS_PROVIDER
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            LocationManager.NETWORK_PROVIDER
        } else {
            ToastUtils.showToast(mActivity, "No location provider to use")
            return
        }
        // 获取Location
        if (locationManager != null) {
            // The last known fix can be null when none is cached; the address line then stays
            // unfilled until the first update arrives.
            val location = locationManager!!.getLastKnownLocation(provider!!)
            if (location != null) {
                showLocation(location)
            }
            //监视地理位置变化
            if (locationManager != null) {
                // Updates come at most about every 5000 ms and only after about 10 m of movement,
                // and each one goes through locationListener to showLocation.
                locationManager!!.requestLocationUpdates(provider!!, 5000, 10F, locationListener)
            }
        }
    }

    // 视图销毁时停止定位更新；视图重建时 initDataAndView 再次申请权限并注册
    override fun onDestroyView() {
        // locationManager is still null if permission was never granted, so nothing is removed in
        // that case.
        locationManager?.removeUpdates(locationListener)
        // clear() rather than dispose() keeps the container usable, so geocoding started after the
        // view is rebuilt is still tracked and cancelled.
        mGeocoding.clear()
        super.onDestroyView()
    }

    /**
     * 权限错误提示
     */
    private var mSettingDialog: PermissionDialog? = null

    /**
     * The dialog is built once and reused. It cannot be cancelled, so the user leaves it only
     * through its buttons, and confirm opens the app's permission settings with
     * MainActivity.REQUEST_CODE_SETTING.
     */
    private fun showSettingDialog() {
        if (mSettingDialog == null) {
            this.mSettingDialog = PermissionDialog(mActivity)
                .setCancelable(false)
                .createDialog(0)
                .setConfirmListener { _ ->
                    //去往授权界面
                    AndPermission.with(this)
                        .runtime()
                        .setting()
                        .start(MainActivity.REQUEST_CODE_SETTING)
                }
        }
        mSettingDialog!!.show()
    }

    /**
     * 申请权限提示
     */
    private var mAskPermissionDialog: PermissionDialog? = null

    /**
     * Built once and reused. Cancel only closes it, while confirm runs requestPermission again, so
     * the user is asked until the permissions are granted or always denied.
     */
    private fun showAskPermissionDialog() {
        if (mAskPermissionDialog == null) {
            mAskPermissionDialog = PermissionDialog(mActivity)
                .createDialog(2)
                .setCancelListener { _ ->
                    //取消消失dialog
                }
                .setConfirmListener { _ ->
                    requestPermission()
                }
        }
        mAskPermissionDialog!!.show()
    }

    /**
     * Both location permissions are requested together in one runtime request.
     */
    private val mPermissions = arrayOf("android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION")

    /**
     * The permission request starts first. The date line is a dot-separated year.month.day
     * followed by a space and the week text from TimeConvertUtils. The layout manager is set here
     * so the adapter attached later in initData can lay out.
     */
    override fun initDataAndView() {
        requestPermission()

        val mDate = Date(System.currentTimeMillis())   //获取当前时间
        val format = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
        val date =format.format(mDate)

        requireView().findViewById<TextView>(R.id.date).text = date + " " +TimeConvertUtils.getWeekOfDate(System.currentTimeMillis())

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(mActivity)
        initClickListener()
    }

    /**
     * 申请权限
     */
    private fun requestPermission() {
        //请求权限
        AndPermission.with(this)
            .runtime()
            .permission(mPermissions)
            .onGranted { getLocation() }
            .onDenied { permissions ->
                if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
                    //提示去设置对应的权限
                    showSettingDialog()
                } else {
                    //需要repost的权限
                    showAskPermissionDialog()
                }
            }.start()
    }


    /**
     * Handles the first page. The first non-empty page creates the adapter and its load-more hook,
     * and later first pages from a refresh reattach it and replace its data. For example, 20 items
     * arriving with mPage 1 leave mPage at 2, so the next scroll to the end asks for page 2 of
     * size 20.
     */
    private fun initData(list: List<Service>?) {
        if (!list.isNullOrEmpty()) {
            requireView().findViewById<StateLayout>(R.id.mStateLayout).showContentView()

            if (mAdapter == null) {
                mAdapter = ServiceAdapter(mActivity, list.toMutableList())
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                mAdapter?.setLoadMoreView(SimpleLoadMoreView(mActivity))
                // mPage is read when the hook fires, not when it is registered, so it always asks
                // for the current next page.
                mAdapter?.setOnLoadMoreListener {
                    viewModel.getServiceList(mPage, loadSize)
                }
            } else {
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                mAdapter?.setNewData(list.toMutableList())
            }
            mPage++
        } else {
            // An empty or null first page shows the empty message with its icon and leaves mPage
            // unchanged.
            requireView().findViewById<StateLayout>(R.id.mStateLayout).emptyMessage("暂无新闻记录", R.mipmap.icon_empty)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
    }

    /**
     * Appends a later page and marks the load as done. An empty or null page tells the adapter
     * there is no more data and leaves mPage as it is; for example, page 3 returning nothing keeps
     * mPage at 3.
     */
    private fun loadMoreData(list: List<Service>?) {
        if (!list.isNullOrEmpty()) {
            mAdapter?.addData(list.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        } else {
            mAdapter?.loadNoMoreData()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
    }

    private fun initClickListener() {
    }

    /**
     * 创建Load加载框
     */
    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    override fun initViewObserver() {
        // The first page is requested as soon as observers are set up, using the current mPage.
        viewModel.getServiceList(mPage, loadSize)
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener {
            //刷新某一个位置或整个list的状态
            mPage = initPage
            // mPage is reset before the request so the SUCCESS branch sends the result to initData
            // and replaces the list instead of appending.
            viewModel.getServiceList(mPage, loadSize)
        }

        requireView().findViewById<StateLayout>(R.id.mStateLayout).setOnErrorClick {
            mPage = initPage
            viewModel.getServiceList(mPage, loadSize)
        }

        requireView().findViewById<StateLayout>(R.id.mStateLayout).setOnEmptyClick {
            mPage = initPage
            viewModel.getServiceList(mPage, loadSize)
        }


        // The fragment itself is the lifecycle owner. The first-page or append choice depends on
        // mPage when the result arrives, not on which call made the request.
        viewModel.mService.observe(this, Observer { result ->
            when (result.status) {
                // LOADING only turns the refresh spinner on; the list and state layout are left as
                // they are.
                Status.LOADING -> requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = true
                Status.FAIL, Status.ERROR -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                    requireView().findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                }
                Status.SUCCESS -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                    requireView().findViewById<StateLayout>(R.id.mStateLayout).showContentView()
                    // 代表加载第一页数据
                    if (mPage == initPage) {
                        initData(result.data)
                    } else {
                        // 加载更多数据
                        loadMoreData(result.data)
                    }
                }
                else -> {}
            }
        })

        viewModel.mWeather.observe(this, Observer { result ->
            result.data?.let {
                // The degree shown is the integer average of min and max, so 18 and 25 give "21°"
                // and a day line ending in "18～25°C". A result with null data changes nothing.
                requireView().findViewById<TextView>(R.id.degree).text = "${(it.min_degree.toInt()+it.max_degree.toInt()) / 2}°"
                requireView().findViewById<TextView>(R.id.day_weather).text = "${it.day_weather} ${it.min_degree}～${it.max_degree}°C"
            }
        })
    }


    companion object {
        const val TAG: String = "service"

        /**
         * The tag is stored in the arguments under the key "tag".
         */
        fun newInstance(tag: String): ServiceFragment {
            val args = Bundle()
            args.putString("tag", tag)
            val fragment = ServiceFragment()
            fragment.arguments = args
            return fragment
        }
    }
    private val initPage = 1
    /**
     * The next page to request. It starts at initPage and moves forward only after a non-empty
     * page.
     */
    private var mPage = initPage
    /**
     * The number of items asked for in each page request.
     */
    private val loadSize = 20

}
