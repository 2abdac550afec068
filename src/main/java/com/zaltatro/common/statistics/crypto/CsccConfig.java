/*
 * Loads a JSON object from the raw cscc_config resource into a map from name to integer, once, on
 * the first getInstance(), and answers lookups from that map. getConfigId() returns 0 for unknown
 * names, which CsccSendStrategy treats as not usable. isCsccId() classifies a numeric id by its
 * hundreds.
 */
package com.zaltatro.common.statistics.crypto;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CsccConfig {
	private static CsccConfig instance;

	private HashMap<String, Integer> configIds;

	private CsccConfig() {
		configIds = new HashMap<String, Integer>();

		StringBuilder sb = new StringBuilder();
		BufferedReader in = null;
		InputStreamReader input = null;
		try {
			InputStream cscc_is = KGCommonApplication.getAppContext().getResources().openRawResource(AppResources.raw.cscc_config);
			input = new InputStreamReader(cscc_is);
			in = new BufferedReader(input);
			String line = null;
			while ((line = in.readLine()) != null) {
				sb.append(line);
				sb.append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(input);
			IoUtils.closeQuietly(in);
		}

		try {
			JSONObject json = new JSONObject(sb.toString());
			Iterator<String> keyIt = json.keys();
			while (keyIt.hasNext()) {
				String key = keyIt.next();
				// getInt throws JSONException for a non-integer value, which ends the loop; keys
				// already stored stay and the rest are lost. If reading failed, the empty or
				// partial text fails to parse and the map stays empty.
				int id = json.getInt(key);
				configIds.put(key, id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static CsccConfig getInstance() {
		if (instance == null) {
			instance = new CsccConfig();
		}
		return instance;
	}

	public int getConfigId(String key) {
		Integer r = configIds.get(key);
		if (r != null) {
			DebugLog.logDebug("BLUE", "got config id " + key + ", " + r.intValue());
			return r.intValue();
		}
		DebugLog.logError("BLUE", "get config id failed " + key);
		return 0;
	}

	public static boolean isCsccId(int id) {
		// Integer division accepts exactly 10200 through 10299: 10257 / 100 = 102 is true, and
		// 10300 / 100 = 103 is false.
		return id/100 == 102;
	}
}
