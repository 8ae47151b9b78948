/*
 * Builds one shared Retrofit DataService on first use: getDataService calls InitDataService while
 * the static field is null, and InitDataService installs a MyCookieManager as the JVM-wide default
 * cookie handler before creating the adapter for the base URI from ApiHelper.
 */
package com.valnenor.dropsend.app.net.network.retrofit;

import com.valnenor.dropsend.app.net.tasks.API.ApiHelper;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import retrofit.RestAdapter;

public class Api {

    private static RestAdapter restAdapter;
    public static DataService dataService;
    public static void InitDataService() {
        // Each call makes a new manager, and its constructor clears the shared
        // MyCookieManager.sessionCookies string.
        CookieManager cookieManager = new MyCookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);

        RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder();
        restAdapterBuilder.setEndpoint(ApiHelper.getBaseUri());
        restAdapter = restAdapterBuilder.build();
        dataService = restAdapter.create(DataService.class);

    }
    public static DataService getDataService(){
        if (dataService==null){
            InitDataService();
        }
        return  dataService;
    }


}
