/*
 * Static wrappers that forward tag, message and optional throwable to the matching
 * android.util.Log level. One helper dumps every entry of a SharedPreferences instance at debug
 * level. The varargs overload of d is empty, so any call that resolves to it produces no output.
 */
package com.valnenor.dropsend.app.log;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

public class AppLog {
	
	public static void v(String tag, String msg) {
		
		Log.v(tag, msg);
		
	}

	public static void v(String tag, String msg, Throwable tr) {
		
		Log.v(tag, msg,tr);
		
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		
		Log.d(tag, msg,tr);
		
	}
	
	// Deliberately writes nothing.
	public static void d(String tag, Object ...params) {
	}

	public static void i(String tag, String msg) {
		
		Log.i(tag, msg);
		
	}

	public static void i(String tag, String msg, Throwable tr) {
		
		Log.i(tag, msg,tr);
		
	}
	
	public static void w(String tag, String msg) {
		
		Log.w(tag, msg);

    }

	public static void w(String tag, String msg, Throwable tr) {
		
		Log.w(tag, msg,tr);
		
	}

	public static void w(String tag, Throwable tr) {
		
		Log.w(tag,tr);
		
	}

	public static void e(String tag, String msg) {
		
		Log.e(tag, msg);

	}

	public static void e(String tag, String msg, Throwable tr) {
		
		Log.e(tag, msg,tr);
		
	}
	
	/**
	 * Imprime todos los datos salvados en las preferencias almacenadas.
	 *
	 * @param _tag tag usado para filtrar los logs.
	 * @param _pref instancia de las preferencias donde se almacenan los datos
	 */
	public static void log(String _tag, SharedPreferences _pref){
		
		// Builds a single text block with one "key=value" line per stored entry, so the whole
		// preferences dump appears as one log record.
		StringBuilder _strBd = new StringBuilder();
		
		_strBd.append("Preferences: \n");
		
	    for (Map.Entry<String, ?> _entry : _pref.getAll().entrySet()) {
	        
	    	Object _obj = _entry.getValue();
	        
    		// A null value is written as the text "null" instead of calling toString on it, which
    		// would throw.
    		_strBd.append(_entry.getKey()).append("=").append(_obj==null?"null":_obj.toString()).append("\n");
	    	        
	    }
	    
		// Two String arguments resolve to d(String, String), not to the empty varargs overload, so
		// this output does reach Log.d.
		AppLog.d(_tag, _strBd.toString()) ;
			
	}
	
}
