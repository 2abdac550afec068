/*
 * Binds NetworkRequestTypes to the app context and the shared DefaultNetworkConfig, and every
 * factory method builds a new object. request adds bookkeeping around the inherited call. An
 * APM-aware handler is told about success, or about failure with a mapped error code. Failures are
 * logged and then rethrown unchanged.
 */
package com.zaltatro.common.network;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.store.ApmResponseHandler;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.statistics.upload.ErrorCodeMapper;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;

public class RequestHelper extends NetworkRequestTypes {

    private RequestHelper() {
        super(KGCommonApplication.getAppContext(), DefaultNetworkConfig.getInstance());
    }

    protected RequestHelper(boolean isProxy) {
        super(isProxy,KGCommonApplication.getAppContext(),DefaultNetworkConfig.getInstance());
    }

    public static RequestHelper create() {
        return new RequestHelper();
    }

    public static RequestHelper getInstance() {
        // Returns a fresh instance per call, not a shared one.
        return create();
    }

    public static RequestHelper createProxy(boolean inProxy) {
        return new RequestHelper(inProxy);
    }

	@Override
	public void request(
			RequestPackage requestPackage,
			ResponseHandler<Object> handler) throws Exception {
    	try {
    		super.request(requestPackage, handler);
    		// onSuccess is reached only when super.request returns without throwing.
    		if(handler instanceof ApmResponseHandler)
    			((ApmResponseHandler)handler).onSuccess();
    	}
		catch (Exception e) {
			if(handler instanceof ApmResponseHandler)
    			((ApmResponseHandler)handler).onFailure(ErrorCodeMapper.toErrorCode(e), e.getMessage());
			// IOExceptions get a one-line log with class name and message; any other exception
			// goes to the network-exception logger together with the throwable.
			if(!(e instanceof IOException))
				DebugLog.logNetworkException("Exception when request("+requestPackage.getUrl()+")", e);	
			else
				DebugLog.appendNetworkLog("Exception("+e.getClass().getName()+") when request("+requestPackage.getUrl()+"): "+e.getMessage());
			throw e;
		} catch (Error e) {
			// Errors skip the APM handler entirely and are only logged before being rethrown.
			DebugLog.appendNetworkLog("Error("+e.getClass().getName()+") when request("+requestPackage.getUrl()+"), msg:"+e.getMessage());
			throw e;
		}
    }
}
