/*
 * Backs the buyer-administration screen: each public method starts one ApiService request through
 * BaseViewModel.request and reports its progress into its own LiveData as a Result that goes to
 * loading, then to success, error or fail. Observers read companyInfo for the fetched company,
 * confirm and postCompany for plain completion flags, and mUpload for the upload result. Image
 * upload chains two calls: a credentials request keyed by the file name, then an AliOSSService
 * upload that uses the returned data. The Retrofit service instance and these four LiveData fields
 * are the only state the methods share.
 */
package com.lorrenia.app.afair.ui.mine.buyeradmin

import android.app.Application
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.melvabex.mvvm_base.base.Entity
import com.melvabex.mvvm_base.base.Event
import com.melvabex.mvvm_base.base.Result
import com.melvabex.mvvm_base.base.net.RetrofitUtils
import com.melvabex.mvvm_base.base.repository.NoRepository
import com.melvabex.mvvm_base.base.viewmodel.BaseViewModel
import com.melvabex.mvvm_base.base.viewmodel.RequestCallBack
import com.melvabex.mvvm_base.utils.FileUtils
import com.lorrenia.app.afair.alioss.AliOSSService
import com.lorrenia.app.afair.api.ApiService
import com.lorrenia.app.afair.bean.UserIcon
import com.lorrenia.app.afair.model.Company

class BuyerAdminViewModel(
    application: Application
) : BaseViewModel<NoRepository>(application) {
    /**
     * Created once per view model and shared by all four requests; none of them goes through the
     * NoRepository returned below.
     */
    val apiService = RetrofitUtils.createServiceInstance(ApiService::class.java)

    override fun getRepo(): NoRepository = NoRepository()

    /**
     * Each request callback writes these fields only with postValue, which is allowed from any
     * thread, and observers see the latest posted state.
     */
    val companyInfo = MutableLiveData<Result<Company>>()
    val confirm = MutableLiveData<Result<Boolean>>()
    val mUpload = MutableLiveData<Result<String>>()
    val postCompany = MutableLiveData<Result<Boolean>>()

    fun fetchCompanyInfo() {
        // The anonymous callback's members refer to the view model's companyInfo through a
        // qualified this; on success the Company from the response data is published.
        request(apiService.getCompanyInfo(), object : RequestCallBack<Entity<Company>>{
            override fun onStart() {
                this@BuyerAdminViewModel.companyInfo.postValue(Result.loading())
            }

            override fun onSuccess(t: Entity<Company>) {
                this@BuyerAdminViewModel.companyInfo.postValue(Result.success(t.data))
            }

            override fun onError(throwable: Throwable) {
                this@BuyerAdminViewModel.companyInfo.postValue(Result.error())
            }

            override fun onFail(msg: String, code: Int) {
                this@BuyerAdminViewModel.companyInfo.postValue(Result.fail(msg,code))
            }

        })
    }

    /**
     * Posts success(true) whatever the response body holds, so observers learn only that the
     * server accepted the confirmation.
     */
    fun confirm() {
        request(apiService.confirm(), object : RequestCallBack<Entity<String>>{
            override fun onStart() {
                confirm.postValue(Result.loading())
            }

            override fun onSuccess(t: Entity<String>) {
                confirm.postValue(Result.success(true))
            }

            override fun onError(throwable: Throwable) {
                confirm.postValue(Result.error())
            }

            override fun onFail(msg: String, code: Int) {
                confirm.postValue(Result.fail(msg,code))
            }

        })
    }

    //oss
    fun getAliOSSSTS(output: Uri) {
        val file = FileUtils.uri2File(
            output,
            getApplication()
        )!!

        // Keeps the text after the last slash, so /sdcard/Pictures/a.jpg gives a.jpg; a path with
        // no slash makes lastIndexOf return -1, and substring(0) then returns the whole path.
        val fileName =
            file.absolutePath.substring(file.absolutePath.lastIndexOf('/') + 1)
        // flatMap passes the credentials response data into the upload, so the callback below
        // receives the upload's Entity; if the first call fails, the chain stops before any upload
        // starts.
        val observable =
            apiService.getAliOSSSTS(
                UserIcon(
                    fileName
                )
            )
                .flatMap {
                    AliOSSService.uploadFile(
                        getApplication(),
                        it.data,
                        file.absolutePath
                    )
                }
        request(observable, object : RequestCallBack<Entity<String>>{
            override fun onStart() {
                mUpload.postValue(Result.loading())
            }

            override fun onSuccess(t: Entity<String>) {
                // The data of the upload Entity becomes the success value that observers of
                // mUpload read.
                mUpload.postValue(Result.success(t.data))
            }

            override fun onError(throwable: Throwable) {
                mUpload.postValue(Result.error())
                throwable.message
                // Unlike the other error paths in this class, this one also raises a toast through
                // the base class event holder, besides posting the error state.
                mDefUIEvent.mToastEvent.value = Event("服务器异常")
            }

            override fun onFail(msg: String, code: Int) {
                mUpload.postValue(Result.fail(msg,code))
            }

        })
    }

    fun postCompanyInfo(
        legalPerson: String,
        license: String,
        name: String,
        uscc: String
    ) {
        // Builds the request body from the four form values passed in by name.
        val company = Company(
            legalPerson = legalPerson,
            license = license,
            name = name,
            uscc = uscc
        )
        request(apiService.postCompanyInfo(company), object : RequestCallBack<Entity<String>>{
            override fun onStart() {
                postCompany.postValue(Result.loading())
            }

            override fun onSuccess(t: Entity<String>) {
                // Like confirm, this publishes only completion and ignores the response data.
                postCompany.postValue(Result.success(true))
            }

            override fun onError(throwable: Throwable) {
                postCompany.postValue(Result.error())
            }

            override fun onFail(msg: String, code: Int) {
                postCompany.postValue(Result.fail(msg,code))
            }

        })


    }
}
