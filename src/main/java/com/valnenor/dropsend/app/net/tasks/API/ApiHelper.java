/*
 * Builds HTTPS addresses for the service API from a host name. The static Domain field overrides
 * the fixed default host when it is set. Every builder except getApiUrl reads Domain and falls
 * back to the default host when it is null, so setting Domain once redirects later calls.
 */
package com.valnenor.dropsend.app.net.tasks.API;

import java.net.URI;
import java.net.URISyntaxException;

public class ApiHelper {

    public static final String  apiProtocol = "https://"        ;
    private static final String defaultDomain = "myaccount.service.example";
    /**
     * Being a plain static field, any change affects every later call in the process; null selects
     * the default host.
     */
    public static String        Domain = null;

    public static final String newApiSuffix = "client/";

    /**
     * Always uses the default host, even when Domain is set.
     */
    public static String getApiUrl(){
        return apiProtocol + defaultDomain;
    }

    /**
     * With Domain null and operation "files", the result is the protocol, then the default host,
     * then "/client/files". It returns null instead of throwing when the string is not a valid
     * URI.
     */
    public static URI GetUriByOperation(String operation){
        URI uri = null;
        try {
            uri = new URI(ApiHelper.apiProtocol + (Domain !=null? Domain : defaultDomain) + "/" +newApiSuffix + operation);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
        return uri;
    }

    public static String getBaseUri(){
        String strUri = apiProtocol + (Domain!=null? Domain:defaultDomain) + "/"+ newApiSuffix;
        return strUri;
    }

    /**
     * Unlike getBaseUri, this stops at the host and omits the "/client/" suffix.
     */
    public static String getBaseUriForImages(){
        String strUri = ApiHelper.apiProtocol + (Domain!=null? Domain:defaultDomain);
        return strUri;
    }


    public static String getDomain(){
       return   Domain !=null? Domain:defaultDomain;
    }

    public static String getDefaultDomain(){
        return defaultDomain;
    }
}
