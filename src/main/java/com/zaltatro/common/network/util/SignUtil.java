/*
 * Signs a request's parameter table in place and returns that same table, or null if null was
 * given. It adds apikey or appid and the _t timestamp, then takes an MD5 hex digest of the
 * key-sorted key/value text, the secret key and any payload bytes. The digest is stored as sign,
 * and each String value is then URL-encoded. Signing comes before encoding, so the digest covers
 * the raw values.
 */
package com.zaltatro.common.network.util;

import com.zaltatro.common.statistics.cscc.crypto.Md5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * 签名工具
 * 默认签名规则:
 *        按键排序的组合参数（包含apikey或appid、_t）  + secrete_key +byte[]
 *
 */
public class SignUtil {
	/**
	 * 功能：签名参数
	 * @param oriHashtable 原值
	 * @param apiKey
	 * @param secreteKey key
	 * @param timeSecs 秒
	 * @param isNameAppId 是否用Name = appId 
	 * @return 签名后的参数
	 */
	public static Hashtable<String,Object> signParams(Hashtable<String, Object> oriHashtable, String apiKey, String secreteKey,long timeSecs, boolean isNameAppId){
		return signParams(oriHashtable, apiKey, secreteKey, timeSecs, null,isNameAppId);
	}

	/**
	 * 功能：签名参数(包含byte[] 完整数据字段)
	 * @param oriHashtable 原值
	 * @param apiKey
	 * @param secreteKey key
	 * @param timeSecs 秒
	 * @param payload 缓冲区
	 * @param isNameAppId 是否用Name = appId
	 * @return 签名后的参数
	 */
	public static Hashtable<String,Object> signParams(Hashtable<String, Object> oriHashtable, String apiKey, String secreteKey,long timeSecs,byte[] payload, boolean isNameAppId){
		if(oriHashtable!=null){
			
			if(isNameAppId){
				oriHashtable.put("appid", apiKey);
			}else{
				oriHashtable.put("apikey", apiKey);
			}
			
			
			// Stored as a Long, so it joins the signed text in decimal form and is never
			// URL-encoded.
			oriHashtable.put("_t",timeSecs);
			// computeSign runs before the put, so the new sign entry is not part of its own
			// digest.
			oriHashtable.put("sign", computeSign(secreteKey, oriHashtable,payload));
			Iterator<Map.Entry<String,Object>> it = oriHashtable.entrySet().iterator();  
		    while(it.hasNext()){  
		    	Map.Entry<String,Object> me = it.next(); 
		        Object value = me.getValue();
		        // Only String values are encoded; other value types keep their objects.
		        if(value instanceof String){
		        	String valueString =(String)value;
		        	try {
						valueString = URLEncoder.encode(valueString, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
		        	me.setValue(valueString);
		        }  
		    }
		}
		return oriHashtable;
	}
	/**
	 * Example: params {b=2, a=1} with secret "k" hash the UTF-8 bytes of "a1b2k", followed by the
	 * payload bytes when a payload is given.
	 */
	private static String computeSign(String secretKey, Hashtable<String,Object>params,byte[] payload) {
		//字段排序
		String signRaw=buildSortedQuery(params)+secretKey;
		//将组合字段转化为字节
        byte[] signRawBytes = null;
		try {
			signRawBytes = signRaw.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        if(signRawBytes == null)
			return "";
        byte []md5Raw=null;
        if(payload==null){
        	md5Raw = signRawBytes;
        }else{
			md5Raw=new byte[signRawBytes.length+payload.length];
		
        	System.arraycopy(signRawBytes,0, md5Raw, 0, signRawBytes.length);
	 	   	System.arraycopy(payload,0, md5Raw, signRawBytes.length, payload.length);
        }
		return Md5Util.md5Hex(md5Raw);
	}
	/**
	 * Sorts entries by String.compareTo on the keys and joins each key directly to its value with
	 * no separators, so the text for {a=1, b=2} is "a1b2".
	 */
	private static String buildSortedQuery(Hashtable<String, Object>params) {
		StringBuilder paramsBuilder = new StringBuilder();
		ArrayList<Map.Entry<String,Object>> list =new ArrayList<Map.Entry<String,Object>>(params.entrySet());
	    Collections.sort(list, new Comparator() {
	    	 public int compare(Object o1, Object o2) {
				return compareEntries((Map.Entry<String,Object>)o1,(Map.Entry<String,Object>)o2);
	    	 }
	    	 public int compareEntries(Map.Entry<String,Object> o1, Map.Entry<String,Object> o2) {
	    		 return o1.getKey().compareTo(o2.getKey());
	    	 }     
	    });
	    
	    Map.Entry<String,Object> thisEntry = null;
	    Iterator<Map.Entry<String,Object>> iter = list.iterator();
	    while (iter.hasNext()) {
			thisEntry = iter.next();
			// Values are turned to text by string concatenation, so non-String objects contribute
			// their toString form.
			paramsBuilder.append(thisEntry.getKey()+""+thisEntry.getValue());
		}
		return paramsBuilder.toString();
	}
	
}
