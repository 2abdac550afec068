/*
 * Describes one crash-file upload for the network layer. It is a POST to the URL stored under
 * CRASH_UPLOAD_URL with module name collectCrashInfo, query parameters hash, ext and key, and the
 * raw bytes of the crash file as its body. The constructor fills the parameter table from the file
 * and remembers its absolute path. The body is read from that path only when getPostRequestEntity
 * is called.
 */
package com.zaltatro.framework.statistics.utils;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.Md5Util;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 崩溃上报 客户端向服务器提交请求参数实体对象
 *
 */
public class CrashFileRequestPackage implements RequestPackage {

    private String filePath="";
    /**
     * Built by fillParams; Hashtable refuses null keys and values.
     */
    private Hashtable<String, String> params;

    

    /**
     * 崩溃上报本地文件
     * @param attachmentFile	所在异常上报数据文件
     */
    public CrashFileRequestPackage(final File attachmentFile) {
        // The file's MD5 is taken here at construction, while the body bytes are read later from
        // filePath, so the hash reflects the file as it is now.
        fillParams(attachmentFile);
        filePath=attachmentFile.getAbsolutePath();
    }


    /**
     * 填充http请求时的参数表
     */
    private void fillParams(File attachmentFile) {
        if (params == null)
            params = new Hashtable<String, String>();
        else
            params.clear();

        // If hashing gives null, hash + "simpleupload" still concatenates as the text "null"
        // followed by the suffix, so a key is produced while the hash entry is left out.
        String hash = Md5Util.getInstance().hashFile(attachmentFile);
        Encryption encrypt = new Encryption();
        String key = encrypt.getMd5(hash + "simpleupload", "UTF-8");

        // Keeps null out of the Hashtable, whose put throws NullPointerException on a null value.
        if (hash != null) {
            params.put("hash", hash);
        }
        params.put("ext", "zip");
        params.put("key", key);
    }

    /**
     * 拼接http GET请求参数
     */
    @Override
    public String getGetRequestParams() { 
    	// Keys come out in Hashtable's own order, so parameter order in the query string is not
    	// fixed. Values are URL-encoded as UTF-8 and pairs are joined by &, giving e.g.
    	// ext=zip&key=...&hash=....
    	Set<String> set = params.keySet();
        StringBuilder s = new StringBuilder();
        for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
            String key = iterator.next();
            String value = EncodeUtils.encodeWithCharset(params.get(key), "UTF-8");
            s.append(key + "=" + value);
            if (iterator.hasNext())
                s.append("&");
        } 
          DebugLog.logInfo("vz-CrashFileRequestPackage-getGetRequestParams","params "+s);
        return s.toString();
    }

    /**
     * 模块名称
     * 
     */
    @Override
    public String getRequestModuleName() {
        return "collectCrashInfo";
    }

    @Override
    public HttpEntity getPostRequestEntity() {
    	 
    	// The whole file is loaded into memory; when readBytes gives null the method returns null
    	// instead of an entity.
    	byte[] bytes = FileUtils.readBytes(filePath);
    	HttpEntity dataentity = null;
    	if(bytes!=null)
    	dataentity=new ByteArrayEntity(bytes );
    	return dataentity;
    }

    @Override
    public String getRequestType() {
        return "POST";
    }

    @Override
    public String getUrl() {
    	String url = ConfigManager.getInstance().getString(ConfigKeys.CRASH_UPLOAD_URL);
         DebugLog.logInfo("vz-CrashFileRequestPackage","url "+url);
    	return url;
    }
    @Override
    public Header[] getHttpHeaders() {
        return null;
    }

}
