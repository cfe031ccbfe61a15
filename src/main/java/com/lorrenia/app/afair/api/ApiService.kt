package com.lorrenia.app.afair.api

import com.melvabex.mvvm_base.base.Entity
import com.lorrenia.app.afair.bean.Collect
import com.lorrenia.app.afair.bean.LoginRequest
import com.lorrenia.app.afair.bean.ModifyUser
import com.lorrenia.app.afair.bean.UserIcon
import com.lorrenia.app.afair.model.AliOSSSTS
import com.lorrenia.app.afair.model.AppVersionInfo
import com.lorrenia.app.afair.model.Banner
import com.lorrenia.app.afair.model.Booth
import com.lorrenia.app.afair.model.Brand
import com.lorrenia.app.afair.model.Company
import com.lorrenia.app.afair.model.Exhibits
import com.lorrenia.app.afair.model.Hall
import com.lorrenia.app.afair.model.Linker
import com.lorrenia.app.afair.model.Live
import com.lorrenia.app.afair.model.News
import com.lorrenia.app.afair.model.Page
import com.lorrenia.app.afair.model.Programs
import com.lorrenia.app.afair.model.Service
import com.lorrenia.app.afair.model.SubPavilionInfo
import com.lorrenia.app.afair.model.UserInfo

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * desc   : 服务网络请求
 */

interface ApiService {

    /**
     * 获取最新版本
     */
    @GET("api/mobile/app/version")
    fun appVersion(@Query("platform") platform: Int): Observable<Entity<AppVersionInfo>>

    /**
     * 获取Banner
     */
    @GET("api/mobile/banners")
    fun getBanner(@Query("type") type: Int): Observable<Entity<Page<Banner>>>

    /**
     * 获取新闻列表
     */
    @GET("api/mobile/news")
    fun getNewsList(
        @Query("pageNum") page: Int,
        @Query("pageSize") size: Int
    ): Observable<Entity<Page<News>>>

    /**
     * 获取直播列表
     */
    @GET("api/mobile/studios")
    fun getLiveList(
        @Query("boothId") boothId: String? = null,
        @Query("brandHallId") brandHallId: String? = null,
        @Query("exhibitionHallId") exhibitionHallId: String? = null,
        @Query("name") name: String? = null,
        @Query("pageNum") page: Int,
        @Query("pageSize") size: Int,
        @Query("type") type: Int = 1
    ): Observable<Entity<Page<Live>>>

    /**
     * 获取直播详情
     */
    @POST("api/mobile/studios/{id}")
    fun getLiveDetails(@Path("id") id: String? = null): Observable<Entity<Live>>

    /**
     * 直播个人空间，节目列表
     */
    @GET("api/mobile/programs")
    fun getProgramsList(
        @Query("studioId") studioId: String? = null,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") size: Int
    ): Observable<Entity<Page<Programs>>>

    /**
     * 直播，获取会场列表
     */
    @GET("api/mobile/exhibition-halls")
    fun getHallList(
        @Query("pageNum") page: Int,
        @Query("pageSize") size: Int
    ): Observable<Entity<Page<Hall>>>

    /**
     * 直播，获取展馆列表
     */
    @GET("api/mobile/brand-halls")
    fun getBrandList(
        @Query("exhibitionHallId") exhibitionHallId: String
    ): Observable<Entity<Page<Hall>>>

    /**
     * 直播展位列表
     */
    @GET("api/mobile/booths")
    fun getBoothList(
        @Query("brandHallId") brandHallId: String? = null,
        @Query("exhibitionHallId") exhibitionHallId: String? = null,
        @Query("name") name: String? = null,
        @Query("pageNum") page: Int,
        @Query("pageSize") size: Int,
        @Query("topFlag") topFlag: Boolean = false,
        @Query("needBanner") needBanner: Boolean = true
    ): Observable<Entity<Page<Booth>>>

    /**
     * 获取展位详情
     */
    @GET("api/mobile/booths/{id}")
    fun getBoothDetails(@Path("id") id: String?): Observable<Entity<Booth>>

    /**
     * 展品列表
     */
    @GET("api/mobile/exhibits")
    fun getExhibitsList(
        @Query("boothId") boothId: String? = null,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") size: Int
    ): Observable<Entity<Page<Exhibits>>>

    /**
     * 获取展品详情
     */
    @GET("api/mobile/exhibits/{id}")
    fun getExhibits(@Path("id") id: String): Observable<Entity<Exhibits>>

    /**
     * 获取帮助列表
     */
    @GET("api/mobile/static-pages")
    fun getServiceList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") size: Int,
        @Query("parentKey") parentKey: String,
        @Query("id") id: String?
    ): Observable<Entity<Page<Service>>>

    /**
     * 获取展位负责人列表
     */
    @GET("api/mobile/booth-contacts/{id}")
    fun getLinking(@Path("id") id: String?): Observable<Entity<Page<Linker>>>

    /**
     * 获取展位推荐列表
     */
    @GET("api/mobile/booth-biz-opps")
    fun getAttentionBoothList(
        @Query("pageNum") page: Int,
        @Query("pageSize") size: Int,
        @Query("type") type: Int
    ): Observable<Entity<Page<Booth>>>

    /**
     * 获取展位浏览历史
     */
    @GET("api/mobile/booth-biz-opps")
    fun getHistoryBoothList(
        @Query("pageNum") page: Int,
        @Query("pageSize") size: Int,
        @Query("type") type: Int
    ): Observable<Entity<Page<Booth>>>

    /**
     * 获取展品推荐列表
     */
    @GET("api/mobile/exhibit-biz-opps")
    fun getAttentionExhibitList(
        @Query("pageNum") page: Int,
        @Query("pageSize") size: Int,
        @Query("type") type: Int
    ): Observable<Entity<Page<Exhibits>>>


    /**
     * 获取展品浏览历史
     */
    @GET("api/mobile/exhibit-biz-opps")
    fun getHistoryExhibitList(
        @Query("pageNum") page: Int,
        @Query("pageSize") size: Int,
        @Query("type") type: Int
    ): Observable<Entity<Page<Exhibits>>>

    /**
     * 获取用户信息
     */
    @GET("api/mobile/user")
    fun getUserInfo(): Observable<Entity<UserInfo>>

    /**
     * 通过手机号登入/注册
     */
    @POST("api/mobile/user/login")
    fun phoneLogin(@Body info: LoginRequest): Observable<Entity<UserInfo>>


    /**
     * 获取公司认证信息
     */
    @GET("api/mobile/buyers/apply")
    fun getCompanyInfo(): Observable<Entity<Company>>

    /**
     * 上传公司认证信息
     */
    @POST("api/mobile/buyers/apply")
    fun postCompanyInfo(@Body company: Company): Observable<Entity<String>>

    /**
     * 认证/修改公司信息
     */
    @POST("api/mobile/buyers/apply/confirm")
    fun confirm(): Observable<Entity<String>>


    /**
     * 更新个人信息
     */
    @HTTP(method = "PUT", path = "api/mobile/user", hasBody = true)
    fun modifyUser(@Body modifyUser: ModifyUser): Observable<Entity<String>>


    /**
     * 用户OSS-STS
     */
    @POST("api/mobile/image-upload/sign")
    fun getAliOSSSTS(@Body userIcon: UserIcon): Observable<Entity<AliOSSSTS>>


    /**
     * 收藏
     */
    @HTTP(method = "PUT", path = "api/mobile/user-favorites", hasBody = true)
    fun collect(@Body collect: Collect): Observable<Entity<String>>

    /**
     * 直播，获取会场详情
     */
    @GET("api/mobile/exhibition-halls/{id}")
    fun getSubPavilionInfo(@Path("id") id: String): Observable<Entity<SubPavilionInfo>>


    /**
     * 直播，获取展馆详情
     */
    @GET("api/mobile/brand-halls/{id}")
    fun getBrand(@Path("id") id: String): Observable<Entity<Brand>>

    /**
     * 获取微信小程序ID
     */
    @GET("api/mobile/wxapp")
    fun getSmallId(): Observable<Entity<Banner>>

    /**
     * 发送手机号验证码
     */
    @POST("api/mobile/user-verify-codes")
    fun sendCode(@Body phone: LoginRequest): Observable<Entity<String>>
}
