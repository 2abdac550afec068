/*
 * Asks the server for the artist library and stores the reply on disk. requestVersion reads the
 * version from the artist file, falling back to a fixed default, and sends it as "libver" in a GET
 * query built by VersionRequest. Its ResponseHandler writes any non-empty reply bytes over that
 * same file. So the version sent on a later call is whatever integer the first line of the last
 * saved reply holds, or the default.
 */
package com.zaltatro.framework.service.check;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.network.NetworkRequestTypes;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.BaseRequest2;
import com.zaltatro.common.utils.PathFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class VersionChecker {

    /**
     * Returns true when RequestHelper.request returns without throwing, which says nothing about
     * whether any bytes were saved; any exception is printed and turned into false.
     */
    public boolean requestVersion() {
        Hashtable<String, String> params = new Hashtable<String, String>(2);
        params.put("cmd", String.valueOf(107));
        // The table holds exactly two entries, which getGetRequestParams turns into the query
        // string.
        params.put("libver", String.valueOf(readLocalVersion()));
        VersionRequest requestPackage = new VersionRequest(params);
        ResponseHandler handler = new ResponseHandler();
        RequestHelper requestHelper = RequestHelper.create();
        try {
            requestHelper.request(requestPackage, handler);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private int readLocalVersion(){
        // Default reported when the file is missing, unreadable or empty, or its first line is not
        // an integer.
        int localVersion = 1420394401;
        BufferedReader bufferReader = null;
        FileInputStream fis = null;
        try {
            File artistFile = new PathFile(StoragePaths.ShiquArtistDir);

            fis = new FileInputStream(artistFile);
            bufferReader = new BufferedReader(new InputStreamReader(fis));
            String versionStr = bufferReader.readLine();
            // An empty file makes readLine return null, and Integer.valueOf then throws
            // NumberFormatException, so the default is kept; a line with surrounding spaces also
            // fails to parse.
            localVersion = Integer.valueOf(versionStr);

        } catch (FileNotFoundException e) {
            // Returning from a catch still runs the finally block, so whatever streams were opened
            // get closed on these paths too.
            return localVersion;
        } catch (NumberFormatException e) {
            return localVersion;
        } catch (IOException e) {
            return localVersion;
        } finally {
            // The reader is closed first, then the underlying stream; close failures are only
            // printed and don't change the returned version.
            if (bufferReader != null) {
                try {
                    bufferReader.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
        return localVersion;
    }

    /**
     * Describes a GET request to RequestHelper: the query string comes from the hashtable, there
     * is no POST entity, and the module is "Artist" with config key artistLibraryVersion.
     */
    class VersionRequest extends BaseRequest2 implements NetworkRequestTypes.ConfigUrlRequest {
        private Hashtable<String, String> params;

        public VersionRequest(Hashtable<String, String> params) {
            this.params = params;
        }

        @Override
        public String getGetRequestParams() {
            String url = "";

            // A null table yields an empty query string.
            if (params == null) {
                url = "";
            } else {
                StringBuilder parameters = new StringBuilder();
                parameters.append("?");

                Enumeration<String> paramsEnum = params.keys();
                String paramName = null;
                // num counts pairs written, starting at -1 so the first append makes it 0, and "&"
                // follows each pair until num reaches size - 1. With two entries the first pair
                // gives num 0 ≠ 1, so "&" is added; the second gives 1 and adds nothing. The
                // result is "?cmd=107&libver=<version>" or the reverse order, since Hashtable key
                // order is not fixed. An empty table gives just "?".
                int num = -1;
                int paramNum = params.size();
                while (paramsEnum.hasMoreElements()) {
                    paramName = paramsEnum.nextElement();
                    parameters.append(paramName).append("=")
                            .append(params.get(paramName));
                    num++;
                    if (num != paramNum - 1) {
                        parameters.append("&");
                    }
                }
                url = parameters.toString();
            }

            return url;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "Artist";
        }

        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.artistLibraryVersion;
        }

    }

    /**
     * Only setContext and getResponseType do anything; header errors, content errors and parsed
     * data are ignored.
     */
    class ResponseHandler implements com.zaltatro.common.network.protocol.ResponseHandler<Object> {

        @Override
        public void onHeaderException(int i, String s, int j, Header[] h) {
        }

        @Override
        public void setContext(byte[] b) {
            // A null or empty body leaves the existing file, and so the stored version, untouched.
            if (b == null || b.length < 1) {
                return;
            }
            FileOutputStream outStream = null;
            try {
                File copyFile = new PathFile(StoragePaths.ShiquArtistDir);
                // FileOutputStream replaces the file's contents rather than appending; failures to
                // open or write are ignored silently.
                outStream = new FileOutputStream(copyFile);
                outStream.write(b);
            } catch (FileNotFoundException e) {
                // error
            } catch (IOException e) {
                // error
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        // error
                    }
                }
            }
        }

        @Override
        public void getResponseData(Object obj) {

        }

        @Override
        public void onContentException(int i, String s, int j, byte[] b) {

        }

        @Override
        public ResponseCheckRules.CheckRule getResponseType() {
            return ResponseCheckRules.CheckRule.imageRule;
        }
    }
}
