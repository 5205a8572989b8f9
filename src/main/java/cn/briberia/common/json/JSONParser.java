/*
 * Converts JSON text into plain Java collections: objects become HashMaps and arrays become
 * ArrayLists. JSONObjectParser and JSONArrayParser call each other for nested values, and scalars
 * pass through unchanged. execute and StringToJSONObjectParser are the entry points that take a
 * string, and JSONExceptions are printed rather than thrown.
 */
package cn.briberia.common.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

 public class JSONParser {
  
 public   List<Map> execute(String jsonString) {
  List<Map> list=new ArrayList<Map>();
  try {    
	  Object json = new JSONTokener(jsonString).nextValue();
	   if (json instanceof JSONObject){
		 
		   // A top-level object yields a one-element list holding its converted map.
		   list.add(JSONObjectParser(((JSONObject) json)));
	   } else if (json instanceof JSONArray){
		   // A top-level array is returned element by element, so entries may be maps, lists or
		   // raw values despite the List<Map> type. A top-level scalar or a parse error leaves the
		   // list empty.
		   list=JSONArrayParser(((JSONArray) json));
	   }
  } catch (JSONException e) {
   e.printStackTrace();
  }
  return list;
  
 }
 /**
  * 
  * @param json 字符串
  * @return 转换JSON Object
  */
 public HashMap StringToJSONObjectParser(String json){
	 HashMap  JSONObjectMap=null;
	 try {
		   Object value = new JSONTokener(json).nextValue();
		    // The cast assumes an object at top level, so an array throws ClassCastException,
		    // which is not caught here. A JSONException leaves the result null.
		    JSONObjectMap=JSONObjectParser(((JSONObject) value));
	} catch (JSONException e) {
		e.printStackTrace();
	}
	 
	 
	 return JSONObjectMap;
 }
 public HashMap JSONObjectParser(JSONObject jsonObject) {
  JSONArray keys = jsonObject.names();
  
  HashMap hashMap = new HashMap();
  // names() is null for an empty object
  if (keys == null) {
   return hashMap;
  }
  for (int i = 0; i < keys.length(); i++) {
   try {
    String key = (String) keys.get(i);
    Object value = jsonObject.get(key);
    if (value instanceof JSONObject) {
     
    	hashMap.put(key, JSONObjectParser((JSONObject) value));
    } else if (value instanceof JSONArray) {
     
    	hashMap.put(key, JSONArrayParser((JSONArray) value));
    }else{
    	// JSONObject.NULL and other scalars reach this branch and are stored as they are.
    	hashMap.put(key, value);
    }
   } catch (JSONException e) {
    // A key whose read fails is skipped and the remaining keys still convert.
    e.printStackTrace();
   }
  }
  return hashMap;
 }
 
 
 private List JSONArrayParser(JSONArray jsonArray) {
  int size = jsonArray.length();
  List list=new ArrayList();
  for (int i = 0; i < size; i++) {
   try{
    Object value = jsonArray.get(i);
    if (value instanceof JSONObject) {
    
    	list.add(JSONObjectParser((JSONObject) value));
    } else if (value instanceof JSONArray) {
    	list.add(JSONArrayParser((JSONArray) value));
    } else { 
    	list.add(value);
  }
   } catch (JSONException e) {
    e.printStackTrace();
   }
  }
 return list;
 }
  
}
