/*
 * Signs a parameter map by joining each key with its value in ascending key order, appending the
 * secret key, and hashing the result with DensityUtils.hash.
 */
package com.belbenex.lvke.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignUtils{
	public static String sign(String secretKey, Map<String,String> params){
		List<String> paramsArray = new ArrayList<>(params.keySet());
		Collections.sort(paramsArray);

		StringBuilder sb = new StringBuilder();;
		for(String s :paramsArray){
			sb.append(s).append(params.get(s));
		}
		return DensityUtils.hash(sb.append(secretKey).toString());
	}


}
