/*
 * Hosts the app's four bottom tabs and runs startup work: status-bar styling, EventBus
 * registration, runtime permission prompts and an update check against the installed version. Tab
 * changes go from the RadioGroup listener to checkFragment, which hides the shown fragment and
 * shows or adds the chosen one, so each tab keeps its state. mFragments and mRadioButtons share
 * one index order with the tab constants. EventBus events relaunch this activity, either to pick a
 * tab or, with the exit extra, to clear the session and open account selection.
 */
package com.lorrenia.app.afair.ui.main

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.activity.viewModels
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.observe
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.utils.DisplayUtils
import com.melvabex.mvvm_base.utils.LogUtils
import com.melvabex.mvvm_base.utils.ToastUtils
import com.melvabex.mvvm_base.utils.Utils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.AppVersionInfo
import com.lorrenia.app.afair.model.event.GoHome
import com.lorrenia.app.afair.model.event.LogoutEvent
import com.lorrenia.app.afair.model.event.ShareSuccessEvent
import com.lorrenia.app.afair.model.event.TokenExpired
import com.lorrenia.app.afair.ui.account.SelectAccountActivity
import com.lorrenia.app.afair.ui.forum.ForumFragment
import com.lorrenia.app.afair.ui.home.HomeFragment
import com.lorrenia.app.afair.ui.mine.MineFragment
import com.lorrenia.app.afair.ui.service.ServiceFragment
import com.lorrenia.app.afair.utils.DownloadUtils
import com.lorrenia.app.afair.utils.SPUtils
import com.lorrenia.app.afair.widget.PermissionDialog
import com.lorrenia.app.afair.widget.UpdateDialog
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity<MainViewModel, ViewDataBinding>(), RadioGroup.OnCheckedChangeListener {

    override fun getLayoutId(): Int = R.layout.activity_main
    override val mViewModel: MainViewModel by viewModels()
    override fun getMViewModelVariableId(): Int = -1


    companion object {
        /**
         * These indexes address both mFragments and mRadioButtons, so they must match the order in
         * which initDataAndView and initFragments fill those lists.
         */
        const val HOME_FRAGMENT = 0x00000000
        const val FORUM_FRAGMENT = 0x00000001
        const val SERVICE_FRAGMENT = 0x00000002
        const val MINE_FRAGMENT = 0x00000003

        const val REQUEST_CODE_SETTING: Int = 10000
        const val REQUEST_CODE_SCAN = 20000
    }

    /**
     * Both lists are filled once in initDataAndView; any lookup before that throws
     * IndexOutOfBoundsException.
     */
    private val mFragments by lazy { ArrayList<Fragment>() }
    private val mRadioButtons by lazy { ArrayList<RadioButton>() }

    private var mAskPermissionDialog: PermissionDialog? = null
    private var mSettingDialog: PermissionDialog? = null
    private var mUpdateDialog: UpdateDialog? = null

    /**
     * Starting at 0 means the first back press is always far more than mBackSpace after it, so it
     * only shows the exit toast.
     */
    private var mLastBackTime: Long = 0
    private val mBackSpace = 1500

    /**
     * The index of the visible fragment; it starts at the Home tab, which initFragments places
     * first.
     */
    private var mSelIndex = 0

    var mDownloadUtils: DownloadUtils? = null

    /**
     * Asked for together at startup; a denial of any of them sends the user to one of the two
     * permission dialogs.
     */
    private val mPermissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CALL_PHONE
    )

    override fun initDataAndView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayUtils.setSystemUI(this, true)
        }
        // Registration lets the @Subscribe handlers below receive events; onDestroy unregisters to
        // match.
        EventBus.getDefault().register(this)
        requestPermission()

        mRG.setOnCheckedChangeListener(this)
        // Added in the tab-constant order so select(index) checks the button for the same fragment
        // index.
        mRadioButtons.add(mRbHome)
        mRadioButtons.add(mRbForum)
        mRadioButtons.add(mRbService)
        mRadioButtons.add(mRbMine)

        initFragments()

        // The result arrives through mAppVersionInfo, and only a non-null contentIfNotHandled
        // triggers the comparison below.
        mViewModel.appVersion()
        mViewModel.mAppVersionInfo.observe(this) {
            it.contentIfNotHandled?.let { appVersionInfo ->
                val versionName = Utils.getAppVersionName(this@MainActivity)
                // A null server number compares the installed version with itself, so no dialog
                // appears. Example: installed "1.2.3" gives 1002003000 and server "1.3" gives
                // 1003000000, so the dialog is shown. An unparsable installed name gives 1, which
                // any parsable server version exceeds.
                if (parseVersionName2Num(versionName) < parseVersionName2Num(appVersionInfo.number ?: versionName)) {
                    showUpdateDialog(appVersionInfo)
                }
            }
        }
    }

    /**
     * Reads up to four dot-separated segments, each below 1000, as one number, missing segments
     * as 0: "1.2.3" becomes 1002003000 and "2.0" ranks above "1.10.0". Any segment that is not
     * all digits makes the string parse as 1.
     */
    private fun parseVersionName2Num(code: String): Long {
        return try {
            val segments = code.split(".").map { it.toLong() }
            val tempCode = (0 until 4).fold(0L) { num, i -> num * 1000 + segments.getOrElse(i) { 0L } }
            Log.d("Version", "version code parse is $tempCode")
            tempCode
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("Version", "version code parse error")
            1
        }

    }

    private fun showUpdateDialog(appVersionInfo: AppVersionInfo) {
        // One dialog instance is reused across checks; its info and listener are overwritten
        // before each show.
        if (mUpdateDialog == null) {
            mUpdateDialog = UpdateDialog()
        }
        with(mUpdateDialog!!) {
            info = appVersionInfo
            // forceUpdate true makes the dialog non-cancelable; false or null leaves it
            // cancelable.
            isCanCancel = appVersionInfo.forceUpdate?.not() ?: true
            onUpdateClick = { url ->
                run {
                    // The downloader is built only on the first click, so later clicks reuse the
                    // URL and listener it was built with.
                    if (mDownloadUtils == null) {
                        mDownloadUtils = DownloadUtils(this@MainActivity, url, getString(R.string.app_name) + ".apk")
                        mDownloadUtils!!.mDownloadListener = object : DownloadUtils.DownloadListener {
                            override fun onDownloadCancel() {
                            }

                            override fun onDownloadFail() {
                            }

                            override fun onDownloading(progress: Int) {
                            }

                            override fun onStartDownload() {
                                ToastUtils.showToast(this@MainActivity, getString(R.string.start_down_load))
                            }

                            override fun onDownloadComplete(apkFilePath: String) {
                                try {
                                    // Installing is attempted as soon as the download completes;
                                    // any exception, such as a missing file, becomes a toast.
                                    mDownloadUtils!!.installApk(apkFilePath)
                                } catch (e: Exception) {
                                    ToastUtils.showToast(this@MainActivity, getString(R.string.not_found_apk_file));
                                }
                            }
                        }
                    }
                    mDownloadUtils!!.startDownloadApk()
                }
            }
            // The dialog's class name serves as the fragment tag.
            show(supportFragmentManager, mUpdateDialog!!.javaClass.simpleName)
        }

    }


    override fun onResume() {
        super.onResume()
    }

    /**
     * 申请权限
     */
    private fun requestPermission() {
        AndPermission.with(this)
                .runtime()
                .permission(mPermissions)
                .onGranted(object : Action<List<String>> {
                    override fun onAction(permissions: List<String>?) {
                    }
                })
                .onDenied(object : Action<List<String>> {
                    override fun onAction(permissions: List<String>?) {
                        // Permissions the user blocked from further prompts can only be granted in
                        // system settings, so that dialog is chosen; otherwise the ask dialog
                        // offers another request.
                        if (AndPermission.hasAlwaysDeniedPermission(this@MainActivity, permissions)) {
                            showSettingDialog()
                        } else {
                            showAskPermissionDialog()
                        }

                    }
                })
                .start()
    }

    /**
     * Opens the location settings screen and falls back to the general settings screen if that
     * fails; a second failure is only logged.
     */
    private fun startGPSSetting(requestCode: Int) {
        val locationSettingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)

        try {
            startActivityForResult(locationSettingsIntent, requestCode)
        } catch (e: Exception) {
            LogUtils.d(e.message.toString())

            try {
                locationSettingsIntent.setAction(Settings.ACTION_SETTINGS)
                startActivityForResult(locationSettingsIntent, requestCode)
            } catch (e1: Exception) {
                LogUtils.d(e1.message.toString())
            }

        }

    }


    /**
     * 显示前往系统权限设置dialog
     */
    private fun showSettingDialog() {
        if (mSettingDialog == null) {
            mSettingDialog = PermissionDialog(this)
                    .setCancelable(false)
                    .createDialog(0)
                    .setConfirmListener(object : PermissionDialog.OnConfirmListener {
                        override fun onConfirm(v: View?) {
                            // Opens this app's settings page; onActivityResult then sees
                            // REQUEST_CODE_SETTING and asks for the permissions again.
                            AndPermission.with(this@MainActivity)
                                    .runtime()
                                    .setting()
                                    .start(REQUEST_CODE_SETTING)
                        }
                    })
        }


        mSettingDialog?.show()

    }

    /**
     * 显示询问权限dialog
     */
    private fun showAskPermissionDialog() {
        if (mAskPermissionDialog == null) {
            mAskPermissionDialog = PermissionDialog(this)
                    .createDialog(2)
                    .setCancelListener(object : PermissionDialog.OnCancelListener {
                        override fun onCancel(v: View?) {

                        }


                    })
                    .setConfirmListener(object : PermissionDialog.OnConfirmListener {
                        override fun onConfirm(v: View?) {
                            // Asking again can end in another denial, which shows this dialog or
                            // the settings dialog once more.
                            requestPermission()

                        }
                    })
        }


        mAskPermissionDialog?.show()

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The relaunches in onTokenExpired and logout set this extra; here it clears the session
        // through SPUtils.exit and opens account selection.
        if (intent?.getBooleanExtra("exit", false) == true) {
            SPUtils.exit()
            startActivity(Intent(this, SelectAccountActivity::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Permission state may have changed in system settings, so the full request is repeated
        // rather than trusting the old result.
        if (requestCode == REQUEST_CODE_SETTING) {
            requestPermission()
        }
    }

    private fun initFragments() {
        mFragments.add(HomeFragment.newInstance("home"))
        mFragments.add(ForumFragment.newInstance("forum"))
        mFragments.add(ServiceFragment.newInstance("service"))
        mFragments.add(MineFragment.newInstance("mine"))

        // Home is placed directly. Because mSelIndex is already HOME_FRAGMENT, the select call
        // below only checks the button: any resulting onCheckedChanged reaches checkFragment,
        // which returns at once.
        supportFragmentManager.beginTransaction().replace(R.id.mFrame, mFragments[HOME_FRAGMENT], mFragments[HOME_FRAGMENT]::class.java.simpleName).commitAllowingStateLoss()
        select(HOME_FRAGMENT)
    }


    /**
     * Fragments are hidden, never removed, so a tab shown again keeps its state; the next fragment
     * is added to mFrame only the first time it is chosen.
     */
    private fun checkFragment(index: Int) {
        if (mSelIndex == index) {
            return
        }
        val currentFragment = mFragments[mSelIndex]
        val nextFragment = mFragments[index]
        if (nextFragment.isAdded) {
            supportFragmentManager.beginTransaction().hide(currentFragment).show(nextFragment).commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction().hide(currentFragment).add(R.id.mFrame, nextFragment, nextFragment::class.java.simpleName)
                    .show(nextFragment).commitAllowingStateLoss()
        }

        mSelIndex = index
    }

    //util 设置选中
    private fun select(index: Int) {
        mRadioButtons[index].isChecked = true
    }

    /**
     * Any other id, including -1 when the group is cleared, is ignored and leaves the current
     * fragment shown.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.mRbHome -> {
                checkFragment(HOME_FRAGMENT)
            }
            R.id.mRbForum -> {
                checkFragment(FORUM_FRAGMENT)
            }
            R.id.mRbService -> {
                checkFragment(SERVICE_FRAGMENT)
            }
            R.id.mRbMine -> {
                checkFragment(MINE_FRAGMENT)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGoMain(event: GoHome) {
        startActivity(Intent(this, MainActivity::class.java))
        // event.index must be one of the tab constants (0 to 3), or the list lookup throws.
        select(event.index)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTokenExpired(event: TokenExpired) {
        startActivity(Intent(this, MainActivity::class.java).putExtra("exit", true))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun logout(event: LogoutEvent) {
        startActivity(Intent(this, MainActivity::class.java).putExtra("exit", true))
        // The Mine tab is selected after the logout relaunch.
        select(MINE_FRAGMENT)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun shareSuccessEvent(event: ShareSuccessEvent) {
    }


    override fun onBackPressed() {
        // A full-screen video consumes the press by leaving full screen before the exit logic
        // runs.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        // Example: a press at 0 ms shows the toast, one at 1200 ms exits, and one at 2000 ms
        // instead shows the toast again and restarts the window.
        if (System.currentTimeMillis() - mLastBackTime <= mBackSpace) {
            super.onBackPressed()
        } else {
            mLastBackTime = System.currentTimeMillis()
            ToastUtils.showToast(this, "再按一次，退出应用")
        }
    }

    override fun onDestroy() {
        // Unregistering before super stops events from reaching the destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
