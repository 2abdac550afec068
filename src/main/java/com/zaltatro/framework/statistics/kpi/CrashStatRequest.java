/*
 * Builds the form-encoded POST body that reports one crash, taken from an ErrorInfo, to the
 * configured crash-report address with cmd=502 appended. The request interface gets fixed answers:
 * an empty query string, method POST, module name Statistics and no extra headers, so
 * getPostRequestEntity does the real work. That method reads device and app facts from
 * AppInfoUtils, crash fields from the stored ErrorInfo, and the versions of several plugins, then
 * encodes every pair as UTF-8. The ErrorInfo must be passed to the constructor, because each crash
 * field is read from it when the body is built.
 */
package com.zaltatro.framework.statistics.kpi;

import android.text.TextUtils;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.support.patch.PatchUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.CrashLogEntry;
import com.zaltatro.common.entity.ErrorInfo;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class CrashStatRequest implements RequestPackage {
	
	/**
	 * The crash being reported. It is read only when the POST body is built, so a null here fails
	 * at that point with a NullPointerException, not at construction.
	 */
	private ErrorInfo info = null;
	
	public CrashStatRequest(ErrorInfo info){
		this.info = info;
	}

    @Override
    public String getGetRequestParams() {
        // All data travels in the POST body, so the query part is empty.
        return "";
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        UrlEncodedFormEntity entity = null;
        try {
        	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        	// Per-crash keys carry this number as a suffix. The body always holds exactly one
        	// crash, so count is 1 and the keys become crashclass1, content1, value1_1, value2_1,
        	// value3_1 and createtime1.
        	int errorNum = 1;
        	
			 // 设置统计需要的参数
			 nameValuePairs.add(new BasicNameValuePair("imeicrypt", StringUtils.encrypt(AppInfoUtils.getImei(KGCommonApplication.getAppContext()))));
			 nameValuePairs.add(new BasicNameValuePair("imei", ""));
			 nameValuePairs.add(new BasicNameValuePair("count", String.valueOf(errorNum)));
			 nameValuePairs.add(new BasicNameValuePair("version", String.valueOf(AppInfoUtils.getVersionCode(KGCommonApplication.getAppContext()))));
			 nameValuePairs.add(new BasicNameValuePair("device", AppInfoUtils.getDeviceModel()));
			 nameValuePairs.add(new BasicNameValuePair("plat", "0"));
			 nameValuePairs.add(new BasicNameValuePair("sdk", String.valueOf(AppInfoUtils.getSdkVersion())));
			 nameValuePairs.add(new BasicNameValuePair("networktype", AppInfoUtils.getNetworkType(KGCommonApplication.getAppContext())));
			 nameValuePairs.add(new BasicNameValuePair("crashclass"+errorNum, this.info.getClassName()));
			 // content1 is not a single raw field but whatever CrashLogEntry.buildContent derives
			 // from the whole ErrorInfo.
			 nameValuePairs.add(new BasicNameValuePair("content"+errorNum, CrashLogEntry.buildContent(this.info)));
			 nameValuePairs.add(new BasicNameValuePair("value1_"+errorNum, this.info.getValue1()));
			 nameValuePairs.add(new BasicNameValuePair("value2_"+errorNum, this.info.getValue2()));
			 nameValuePairs.add(new BasicNameValuePair("value3_"+errorNum, this.info.getValue3()));
			 nameValuePairs.add(new BasicNameValuePair("createtime"+errorNum, this.info.getTime()));
			 nameValuePairs.add(new BasicNameValuePair("patchid",PatchUtils.getPatchId()));
			 // Each plugin adds one pair keyed by its own plugin name, with its version turned
			 // into text through StringBuilder.append.
			 nameValuePairs.add(new BasicNameValuePair(net.jaltador.small.PluginApp.MODULEGAME.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULEGAME)).toString()));
		     nameValuePairs.add(new BasicNameValuePair(net.jaltador.small.PluginApp.ANDROIDFANXING.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.ANDROIDFANXING)).toString()));
		     nameValuePairs.add(new BasicNameValuePair(net.jaltador.small.PluginApp.ANDROIDKTV.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.ANDROIDKTV)).toString()));
		     nameValuePairs.add(new BasicNameValuePair(net.jaltador.small.PluginApp.MODULEFM.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULEFM)).toString()));
		     nameValuePairs.add(new BasicNameValuePair(net.jaltador.small.PluginApp.MODULEDLNA.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULEDLNA)).toString()));
		     nameValuePairs.add(new BasicNameValuePair(net.jaltador.small.PluginApp.MODULENETWORKTEST.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULENETWORKTEST)).toString()));
		     nameValuePairs.add(new BasicNameValuePair(net.jaltador.small.PluginApp.MODULERINGTONE.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULERINGTONE)).toString()));
		     nameValuePairs.add(new BasicNameValuePair(net.jaltador.small.PluginApp.MODULETRANSFER.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULETRANSFER)).toString()));
			 nameValuePairs.add(new BasicNameValuePair("pluginver",net.jaltador.small.internal.DexLoader.getCachedVersion()));
			 // ndkname is added only when the crash carries a non-empty native name; otherwise the
			 // key is left out entirely rather than sent empty.
			 if(!TextUtils.isEmpty(this.info.getNdkName())){
			     nameValuePairs.add(new BasicNameValuePair("ndkname",this.info.getNdkName()));
			 }
			 // The ROM lookup has its own try block, so an exception there drops only the rom pair
			 // and the rest of the body is still encoded.
			 try {
			     String rom = AppInfoUtils.getRomInfo();
			     nameValuePairs.add(new BasicNameValuePair("rom", rom));
			 } catch (Exception e) {
			     e.printStackTrace();
			 }
			 
			 // If the UTF-8 charset were rejected, the catch below leaves entity null, and the
			 // method returns null instead of throwing.
			 entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			 	       
	    } catch (UnsupportedEncodingException e) {

	    }
        return entity;
    }

    @Override
    public String getRequestType() {
        return "POST";
    }

    @Override
    public String getRequestModuleName() {
        return "Statistics";
    }

    @Override
    public String getUrl() {
        // The configured base address is concatenated directly with "?cmd=502", so that value must
        // not already carry a query string of its own.
        return ConfigManager.getInstance().getConfig(ConfigKeys.CRASH_REPORT_URL) + "?cmd=502";
    }

	@Override
	public Header[] getHttpHeaders() {
		return null;
	}
}
