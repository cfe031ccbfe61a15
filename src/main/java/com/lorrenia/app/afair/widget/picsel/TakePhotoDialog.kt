/*
 * Shows a bottom-anchored dialog where the user picks an image from the gallery or takes a photo,
 * optionally followed by a square crop. A button tap records the choice and then checks storage
 * and camera permissions. If any are missing, the flow resumes in onRequestPermissionsResult,
 * which either shows a rationale or settings dialog or calls onPermissionGrant to open the chosen
 * source. With cropping on, camera and gallery results return to this fragment, which starts UCrop
 * from the host activity and dismisses itself. With cropping off, the host activity receives the
 * result directly and can read the photo location from the companion fields.
 */
package com.lorrenia.app.afair.widget.picsel

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.utils.ConUtils
import com.melvabex.mvvm_base.utils.DisplayUtils
import com.melvabex.mvvm_base.utils.FileUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.widget.PermissionDialog
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.File

class TakePhotoDialog : DialogFragment() {

    /**
     * Both dialogs are built lazily and then reused, so their confirm callbacks keep the
     * permission list from the call that first built them.
     */
    private var mAskPermissionDialog: PermissionDialog? = null
    private var mSettingDialog: PermissionDialog? = null
    /**
     * Gallery and camera both ask for this same set, even though each uses only part of it.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
    )
    private val REQUEST_PERMISSION_CODE = 100
    /**
     * Remembers which button was tapped, so onPermissionGrant can resume the right action once the
     * asynchronous permission result arrives.
     */
    private var isOpenGallery: Boolean = true
    /**
     * Both flags are overwritten in onCreate from the fragment arguments.
     */
    private var isCrop = true
    private var isCircle = true

    /**
     * Both listeners are lateinit and are checked with isInitialized before use, so a caller may
     * leave either one unset.
     */
    lateinit var onCancelListener: () -> (Unit)
    lateinit var onDismissListener: () -> (Unit)


    /**
     * Returns true at once below API 23, where there are no runtime permissions. Otherwise it
     * gathers every denied permission and requests them all in one call. For example, if only
     * CAMERA is denied, it requests [CAMERA] and returns false, so the caller waits for
     * onRequestPermissionsResult.
     */
    fun checkPermission(permissions: Array<String>): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        var allPermissionValid = true
        val needReqPermissions: MutableList<String> = ArrayList()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    permission
                ) == PackageManager.PERMISSION_DENIED
            ) {
                needReqPermissions.add(permission)
                allPermissionValid = false
            }
        }
        if (needReqPermissions.size > 0) {
            requestPermissions(needReqPermissions.toTypedArray(), REQUEST_PERMISSION_CODE)
        }
        return allPermissionValid
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION_CODE) {
            val mNeedReqPermissions: MutableList<String> = ArrayList()
            var index = 0
            // grantResults is index-aligned with permissions, so index picks the name that belongs
            // to each denied result.
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    mNeedReqPermissions.add(permissions[index])
                }
                ++index
            }
            if (mNeedReqPermissions.size > 0) {
                // The rationale dialog appears only if every denied permission still allows a
                // rationale. If storage allows one but camera was denied with "don't ask again",
                // the user is sent to the settings dialog instead.
                var hasShowDialog = true
                for (needPermission in mNeedReqPermissions) {
                    if (!shouldShowRequestPermissionRationale(needPermission)) {
                        hasShowDialog = false
                    }
                }
                if (hasShowDialog) {
                    showRationaleDialog(mNeedReqPermissions)
                } else {
                    showOpenSettingDialog(mNeedReqPermissions)
                }
            } else {
                onPermissionGrant()
            }
        }
    }

    protected fun showRationaleDialog(mNeedReqPermissions: List<String>) {
        if (mAskPermissionDialog == null) {
            mAskPermissionDialog =
                PermissionDialog(requireContext()).createDialog(2)
                    .setCancelListener(object : PermissionDialog.OnCancelListener {
                        override fun onCancel(view: View?) {
                        }
                    })
                    .setConfirmListener(object : PermissionDialog.OnConfirmListener {
                        // Confirming asks again for exactly the permissions that were denied,
                        // which leads back into onRequestPermissionsResult.
                        override fun onConfirm(view: View?) {
                            requestPermissions(
                                mNeedReqPermissions.toTypedArray(),
                                REQUEST_PERMISSION_CODE
                            )
                        }
                    })
        }
        mAskPermissionDialog!!.show()
    }

    protected fun showOpenSettingDialog(mNeedReqPermissions: List<String>) {
        if (mSettingDialog == null) {
            mSettingDialog =
                PermissionDialog(requireContext()).createDialog(0)
                    .setConfirmListener(object : PermissionDialog.OnConfirmListener {
                        override fun onConfirm(view: View?) {
                            // Hands the possibly null activity to
                            // PermissionDialog.startSettingActivity.
                            PermissionDialog.startSettingActivity(activity)
                        }
                    })
        }
        mSettingDialog!!.show()
    }

    protected fun onPermissionGrant() {
        if (isOpenGallery) {
            openGallery()
        } else {
            openCamera()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog created without newInstance has no arguments, so it does not crop but would
        // still use a circular mask; newInstance defaults both flags to true.
        isCrop = arguments?.getBoolean("isCrop") ?: false
        isCircle = arguments?.getBoolean("isCircle") ?: true
    }

    /**
     * Window settings are applied here because the dialog window exists only after the dialog has
     * been created.
     */
    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog!!.window!!
        val lp: WindowManager.LayoutParams = dialogWindow.attributes
        lp.apply {
            gravity = Gravity.BOTTOM
            dialogWindow.attributes = this
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent)
            dialogWindow.setWindowAnimations(R.style.dialog_anim) // 弹出动画
            dialogWindow.decorView.setPadding(0, 0, 0, 0) //消除边距
        }
        val dm = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(dm)
        // The width is the screen width minus 26dp converted to pixels, leaving a margin around
        // the bottom sheet.
        dialog!!.window!!.setLayout(
            dm.widthPixels - DisplayUtils.dip2px(ConUtils.mContext(), 26f), ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Back presses and outside touches do not close the dialog; only the Cancel button or the
        // dismiss calls after launching an activity do.
        dialog!!.setCancelable(false)
        dialog!!.setCanceledOnTouchOutside(false)

        // This runs on every dismissal, including those after the camera, gallery or crop screen
        // is launched, not just on cancel.
        dialog!!.setOnDismissListener {
            if(this::onDismissListener.isInitialized){
                onDismissListener()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The title must be removed before the content view is attached.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_photo_sel, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.mTvGallery).click {
            isOpenGallery = true
            // If permissions are already granted the action runs now; otherwise it continues
            // through onPermissionGrant after the permission result.
            if (checkPermission(permissions)) {
                openGallery()
            }
        }
        requireView().findViewById<TextView>(R.id.mTvCamera).click {
            isOpenGallery = false
            if (checkPermission(permissions)) {
                openCamera()
            }
        }

        requireView().findViewById<TextView>(R.id.mTvCancel).click {
            // Cancel dismisses first, so the dismiss listener runs before the cancel listener.
            dismiss()
            if (this::onCancelListener.isInitialized) {
                onCancelListener()
            }
        }
    }

    /**
     * The photo goes to a timestamped JPEG under the external cache Pictures folder. Its content
     * Uri is passed as EXTRA_OUTPUT so the camera writes the full image there.
     */
    private fun openCamera() {
        val cachePath = "${requireContext().externalCacheDir}/${Environment.DIRECTORY_PICTURES}"
        mCameraFile = File(cachePath, "camera_${System.currentTimeMillis()}.jpg")
        mCameraFile?.let { file ->
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            mCameraUri = FileUtils.file2Uri(file, requireContext())
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri)
            // Starting from the fragment sends the result to onActivityResult below for cropping.
            // Starting from the activity sends REQUEST_TAKE_PHOTO_CODE to the host instead, so the
            // dialog can close right away.
            if (isCrop) {
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO_CODE)
            } else {
                requireActivity().startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO_CODE)
                dismiss()
            }
        }
    }

    /**
     * These read the companion fields, so any instance returns the most recent camera file and
     * Uri.
     */
    val cameraPhoto: File?
        get() = mCameraFile

    val cameraUri: Uri?
        get() = mCameraUri

    /**
     * This uses the same fragment-or-activity split as openCamera to decide who receives
     * REQUEST_GALLERY_CODE. The picker allows exactly one image and shows no camera tile.
     */
    private fun openGallery() {
        (if (isCrop) Matisse.from(this) else Matisse.from(requireActivity()))
            .choose(MimeType.ofImage())
            .countable(true)
            .maxSelectable(1)
            .showSingleMediaType(true)
            .capture(false)
            .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.dp_120))
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f)
            .theme(R.style.my_matisse_style)
            .imageEngine(Glide4ImageEngine())
            .showPreview(true)
            .forResult(REQUEST_GALLERY_CODE)
        if (!isCrop) {
            dismiss()
        }
    }

    /**
     * Cancelled or failed results are ignored, and because nothing dismisses the dialog in that
     * case, it stays open for another try.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_TAKE_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            mCameraUri?.let { uri ->
                startCrop(uri)
            }
        } else if (requestCode == REQUEST_GALLERY_CODE && resultCode == Activity.RESULT_OK) {
            val mSelected: List<Uri> = Matisse.obtainResult(data)
            if (mSelected.isNotEmpty()) {
                // With maxSelectable(1), only the first Uri matters.
                val uri = mSelected[0]
                startCrop(uri)
            }
        }
    }

    /**
     * The crop output is written to externalCacheDir/Crop/crop_<millis>.jpg. The crop is a square,
     * at most 800 by 800 pixels, and uses a circular dim layer when isCircle is set.
     */
    private fun startCrop(uri: Uri) {
        val options = UCrop.Options()
        requireContext().externalCacheDir.let { cacheFile ->
            val resultFile = File(cacheFile, "Crop/crop_${System.currentTimeMillis()}.jpg")
            if (!resultFile.parentFile.exists()) {
                resultFile.parentFile.mkdirs()
            }
            // Creates the empty destination file in advance so the output Uri points to an
            // existing file.
            resultFile.createNewFile()

            UCrop.of(uri, Uri.fromFile(resultFile)).apply {
                withAspectRatio(1f, 1f)
                withMaxResultSize(800, 800)

                options.setAllowedGestures(
                    UCropActivity.ALL, UCropActivity.ALL, UCropActivity.ALL
                )
                options.setToolbarTitle(getString(R.string.crop))
                options.setCropFrameStrokeWidth(10)
                // Lets the user zoom in up to three times the initial scale.
                options.setMaxScaleMultiplier(3f)
                options.setHideBottomControls(true)
                options.setShowCropGrid(false)
                options.setCircleDimmedLayer(isCircle)
                options.setShowCropFrame(false)
                options.setToolbarWidgetColor(Color.parseColor("#ffffff"))
                options.setDimmedLayerColor(Color.parseColor("#AA000000")) //外层颜色
                options.setToolbarColor(Color.parseColor("#000000"))
                options.setStatusBarColor(Color.parseColor("#000000"))
                options.setCropGridColor(Color.parseColor("#ffffff"))
                options.setCropFrameColor(Color.parseColor("#ffffff"))

                withOptions(options)
            }.start(requireActivity() as AppCompatActivity)
            dismiss()
        }
    }

    /**
     * The companion fields are static, so they are shared by all instances and outlive any single
     * dialog within the process.
     */
    companion object {
        const val REQUEST_TAKE_PHOTO_CODE = 1001
        const val REQUEST_GALLERY_CODE = 1002

        private var mCameraFile: File? = null
        private var mCameraUri: Uri? = null

        /**
         * Use this instead of the constructor so the flags are kept in the arguments and survive
         * re-creation of the fragment.
         */
        fun newInstance(
            isCrop: Boolean = true,
            isCircle: Boolean = true,
        ): TakePhotoDialog {
            val fragment = TakePhotoDialog()
            val args = Bundle().apply {
                putBoolean("isCrop", isCrop)
                putBoolean("isCircle", isCircle)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
