package com.zaltatro.common.network.result;

import com.zaltatro.common.business.unicom.UnicomNetProxy;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.proxy.RequestResult;

/**
 * The carrier proxy a request goes through, or null for none.
 */
public class RequestResultFactory {

    public static RequestResult create(RequestPackage requestPackage) {
        return UnicomNetProxy.create(requestPackage);
    }
}
