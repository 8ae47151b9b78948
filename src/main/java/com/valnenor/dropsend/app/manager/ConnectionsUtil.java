/*
 * Reports whether the device currently has a usable network connection, judged from the
 * ConnectivityManager's active network, and logs at verbose level when it has none.
 */
package com.valnenor.dropsend.app.manager;

import android.content.Context;
import android.net.ConnectivityManager;

import com.valnenor.dropsend.app.log.AppLog;

public class ConnectionsUtil {

	public final static String TAG = "{ConnectionsUtil}";
	
	public static boolean checkInternetConnection(Context _contexto){
		
		// A null context is treated as offline instead of failing on the system service lookup.
		if(_contexto == null){
			
			return false;
			
		}
		
		boolean isConected = false;
		
		ConnectivityManager connec = (ConnectivityManager) _contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
		
	    // All three checks must pass: an active network exists, it is available, and it is
	    // connected; otherwise the method returns false.
	    if(connec.getActiveNetworkInfo() != null && connec.getActiveNetworkInfo().isAvailable() && connec.getActiveNetworkInfo().isConnected()){
	    	
	        isConected = true;
	        
        }else{
        	
		    AppLog.v(TAG, "Internet Connection Not Present");
		    
		}
		
	    return isConected;
	    
	}
	
}
