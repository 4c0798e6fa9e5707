/*
 * Declares the app server's GET endpoints. Every parameter goes into the query string, and each
 * call yields an Observable that runs the request when it is subscribed.
 */
package com.velsarix.nofold.api;

import com.velsarix.nofold.entity.Alipayentity;
import com.velsarix.nofold.entity.Codeentity;
import com.velsarix.nofold.entity.Materialtypeentity;
import com.velsarix.nofold.entity.Userentity;
import com.velsarix.nofold.entity.Wechatlistentity;
import com.velsarix.nofold.entity.Wxplyentity;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The app server's calls.
 */
public interface ApiService {

    /**
     * Returns the material classifies, each with an ID and a name, which Wechatviewpageadapter
     * turns into pages.
     */
    @GET("getallList")
    Observable<Materialtypeentity> getallList();

    /**
     * Returns one page of materials in a classify; page and pageSize are passed as strings.
     */
    @GET("getForClassify")
    Observable<Wechatlistentity> getForClassify(@Query("userID") String userID, @Query("classifyID") String classifyID,
                                                @Query("page") String page, @Query("pageSize") String pageSize,
                                                @Query("joinType") String joinType);

    /**
     * Logs a button press on a screen, for a user and a device.
     */
    @GET("addAPPBehavior")
    Observable<Codeentity> addAPPBehavior(@Query("userID") String userID, @Query("activity") String activity,
                                          @Query("button") String button, @Query("device") String device);

    /**
     * Asks the server for an Alipay order string for the given url and vtype.
     */
    @GET("alipay")
    Observable<Alipayentity> alipay(@Query("userID") String userID, @Query("url") String url, @Query("vtype") String vtype);

    /**
     * Asks the server for the WeChat prepay fields that an app payment needs.
     */
    @GET("addPreTradingRecord")
    Observable<Wxplyentity> addPreTradingRecord(@Query("userID") String userID, @Query("url") String url, @Query("vtype") String vtype);

    /**
     * MainActivity and LoginActivity treat code 1 in this reply as success.
     */
    @GET("getUserInfo")
    Observable<Userentity> getUserInfo(@Query("userID") String userID, @Query("joinType") String joinType);

    @GET("login")
    Observable<Userentity> login(@Query("phonenumber") String phonenumber, @Query("joinType") String joinType);

    /**
     * LoginActivity.bannerClickLog sends "no" as the userID when nobody is logged in.
     */
    @GET("bannerClickLog")
    Observable<Codeentity> bannerClickLog(@Query("userID") String userID, @Query("type") String type);
}
