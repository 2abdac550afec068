/*
 * Builds a request signature: the parameters are sorted by key and joined as key-value text, the
 * joined text is URL-encoded as UTF-8, and then the secret key and any non-empty post body are
 * appended before Encryption.getMd5 hashes the result.
 */
package com.zaltatro.framework.share.util;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Encryption;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map.Entry;

public class ParamSigner {

	/**
	 * 所有参数按照key的字典排序，key和value直接拼接，不以&分隔
	 */
	private static String joinSortedParams(Hashtable<String, Object> params) {
		DebugLog.logDebug("BLUE","params are "+params.keySet());
		StringBuilder sortedParams = new StringBuilder();
		ArrayList<Entry<String, Object>> entryList = new ArrayList<Entry<String, Object>>(params.entrySet());
		// Keys are compared with String.compareTo, which orders by UTF-16 code unit, so _t sorts
		// before uid because '_' is below every lowercase letter.
		Collections.sort(entryList, new Comparator<Entry<String, Object>>(){
			public int compare(Entry<String,Object> entry1, Entry<String,Object> entry2){
				return entry1.getKey().compareTo(entry2.getKey());
			}
		});
		for(Entry<String, Object> entry:entryList){
			// String concatenation turns each value into text, so {uid=7, _t=100} joins to
			// _t100uid7; a Hashtable holds no null keys or values.
			sortedParams.append(entry.getKey()+entry.getValue());
		}
		return sortedParams.toString();
	}
	
	/**
	 * 将排序拼接后再urlencode的参数字符串、密钥以及附加数据拼接后签名
	 * @param key 签名密钥
	 * @param params 参与签名的参数
	 * @param postBody 附加数据，为空时不参与签名
	 * @return 签名字符串的MD5值
	 */
	public static String sign(String key, Hashtable<String, Object> params, String postBody){
		StringBuilder sb=new StringBuilder();	
		
		String sortedParams = joinSortedParams(params);
		try {
			// The whole joined string is encoded at once rather than value by value, and spaces
			// become plus signs.
			sortedParams = URLEncoder.encode(sortedParams, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append(sortedParams);
		sb.append(key);
		
		// A null or empty body adds nothing, so the digest then covers only the encoded parameters
		// and the key.
		if(postBody != null && !TextUtils.isEmpty(postBody)){
			sb.append(postBody);
		}
		String signStr=sb.toString();		
		Encryption encryption = new Encryption();	
		DebugLog.logDebug("share", encryption.getMd5(signStr));
		return encryption.getMd5(signStr);
	}
	
}
