/*
 * Stores any value as a string Intent extra: its toString(), or an empty string for null.
 */
package cn.briberia.common.utils;

import android.content.Intent;

public class IntentUtils {
	 public static void put(Intent mIntent,String key,Object mvalue)
	 {
		 if(mvalue!=null){
			 mIntent.putExtra(key, mvalue.toString());
		 }else{
			 mIntent.putExtra(key, "");
		 }
	 }
}
