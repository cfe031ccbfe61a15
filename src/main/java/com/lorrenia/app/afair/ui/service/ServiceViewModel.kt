/*
 * Loads the service list from the app API and today's weather from a separate weather endpoint,
 * and exposes each as LiveData of Result for the UI to observe. The service list goes through
 * BaseViewModel.request, whose callbacks post loading, success, fail or error states to mService.
 * Weather is fetched through a Retrofit instance built on each call, and filterWeather narrows a
 * successful response to the entry dated today before setting it on mWeather.
 */
package com.lorrenia.app.afair.ui.service

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.melvabex.mvvm_base.base.Entity
import com.melvabex.mvvm_base.base.Result
import com.melvabex.mvvm_base.base.exception.DefaultGlobalErrorHandle
import com.melvabex.mvvm_base.base.net.RetrofitUtils
import com.melvabex.mvvm_base.base.repository.NoRepository
import com.melvabex.mvvm_base.base.viewmodel.BaseViewModel
import com.melvabex.mvvm_base.base.viewmodel.RequestCallBack
import com.melvabex.mvvm_base.utils.LogUtils
import com.lorrenia.app.afair.api.ApiService
import com.lorrenia.app.afair.api.SdkService
import com.lorrenia.app.afair.model.Item
import com.lorrenia.app.afair.model.Page
import com.lorrenia.app.afair.model.Service
import com.lorrenia.app.afair.model.Weather
import com.lorrenia.app.afair.model.WeatherData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ServiceViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    /**
     * Created once when the view model is constructed and reused by every getServiceList call.
     */
    val apiService = RetrofitUtils.createServiceInstance(ApiService::class.java)

    val mService = MutableLiveData<Result<List<Service>>>()
    val mWeather = MutableLiveData<Result<Item>>()

    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    /**
     * Only the page's list reaches mService, and no other data from Page is published.
     */
    fun getServiceList(mPage: Int, loadSize: Int) {
        request(apiService.getServiceList(mPage, loadSize, "service", null),
            object : RequestCallBack<Entity<Page<Service>>> {
                override fun onSuccess(t: Entity<Page<Service>>) {
                    mService.postValue(Result.success(t.data.list))
                }

                override fun onFail(msg: String, code: Int) {
                    mService.postValue(Result.fail(msg, code))
                }

                // Every callback uses postValue, so it can run on any thread; LiveData keeps only
                // the latest pending value, so observers may miss loading if success follows
                // quickly.
                override fun onStart() {
                    mService.postValue(Result.loading())
                }

                // Unlike onFail, the error state carries no message or code, so observers cannot
                // tell what the throwable was.
                override fun onError(throwable: Throwable) {
                    mService.postValue(Result.error())
                }

            })
    }

    fun getWeather(province: String, city: String) {
        // A new Retrofit with its own base URL and a client from RetrofitUtils.newOkHttpClient is
        // built on each call instead of reusing apiService.
        addSubscribe(
            Retrofit.Builder()
                .baseUrl("https://wis.qq.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(RetrofitUtils.newOkHttpClient())
                .build()
                .create(SdkService::class.java)
                .getWeather("pc", "observe|forecast_24h", province, city)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(DefaultGlobalErrorHandle.createGlobalTransformer())
                .subscribe(object : Consumer<Weather> {
                    override fun accept(t: Weather) {
                        // A response whose status is not 200 publishes nothing, so mWeather keeps
                        // its previous value and no fail state is set.
                        if (t.status == 200) {
                            filterWeather(t.data)
                        }
                    }
                })
        )
    }

    // Publishes the 24h forecast entry whose date is today
    private fun filterWeather(data: WeatherData) {
        val forecast_24h = data.forecast_24h
        // Today's date is formatted as year, month and day joined by dashes, and an entry matches
        // only when its time string is exactly equal.
        val todayStr = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(System.currentTimeMillis()))
        LogUtils.d(forecast_24h.size.toString())
        // map is used only to visit every entry, and each match overwrites mWeather. The last
        // matching entry in iteration order wins, and when nothing matches nothing is published.
        forecast_24h.entries.map {
            if (it.value.time == todayStr){
                // setValue needs the main thread, and observeOn(AndroidSchedulers.mainThread())
                // makes this callback run there.
                mWeather.value= Result.success(it.value)
            }
        }



    }


}
