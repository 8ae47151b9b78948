package com.valnenor.dropsend.app.log;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

public class AppLog {
	
	public static void v(String tag, String proveedorCuentas) {
		
		Log.v(tag, proveedorCuentas);
		
	}

	public static void v(String tag, String proveedorCuentas, Throwable tr) {
		
		Log.v(tag, proveedorCuentas,tr);
		
	}

	public static void d(String tag, String proveedorCuentas) {
		Log.d(tag, proveedorCuentas);
	}

	public static void d(String tag, String proveedorCuentas, Throwable tr) {
		
		Log.d(tag, proveedorCuentas,tr);
		
	}
	
	// Deliberately writes nothing.
	public static void d(String tag, Object ...params) {
	}

	public static void i(String tag, String proveedorCuentas) {
		
		Log.i(tag, proveedorCuentas);
		
	}

	public static void i(String tag, String proveedorCuentas, Throwable tr) {
		
		Log.i(tag, proveedorCuentas,tr);
		
	}
	
	public static void w(String tag, String proveedorCuentas) {
		
		Log.w(tag, proveedorCuentas);

    }

	public static void w(String tag, String proveedorCuentas, Throwable tr) {
		
		Log.w(tag, proveedorCuentas,tr);
		
	}

	public static void w(String tag, Throwable tr) {
		
		Log.w(tag,tr);
		
	}

	public static void e(String tag, String proveedorCuentas) {
		
		Log.e(tag, proveedorCuentas);

	}

	public static void e(String tag, String proveedorCuentas, Throwable tr) {
		
		Log.e(tag, proveedorCuentas,tr);
		
	}
	
	/**
	 * Imprime todos los datos salvados en las preferencias almacenadas.
	 *
	 * @param _tag tag usado para filtrar los logs.
	 * @param _pref instancia de las preferencias donde se almacenan los datos
	 */
	public static void log(String _tag, SharedPreferences _pref){
		
		StringBuilder _strBd = new StringBuilder();
		
		_strBd.append("Preferences: \n");
		
	    for (Map.Entry<String, ?> _entry : _pref.getAll().entrySet()) {
	        
	    	Object _obj = _entry.getValue();
	        
    		_strBd.append(_entry.getKey()).append("=").append(_obj==null?"null":_obj.toString()).append("\n");
	    	        
	    }
	    
		AppLog.d(_tag, _strBd.toString()) ;
			
	}
	
}
