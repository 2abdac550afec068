/*
 * Runs the subscribed-product query and returns what the response parser extracted. Any exception
 * is printed and swallowed, so the caller always gets a result object, possibly with every field
 * null.
 */
package com.zaltatro.common.business.subscription.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.business.subscription.model.SubscriptionResult;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.ResponseHandler;

public class SubedProductQuery
{
    public SubscriptionResult querySubedProducts(Context context, String access_token, String simno)
    {
        SubscriptionResult subResult = new SubscriptionResult();
        SubedProductRequest request = new SubedProductRequest(access_token, simno);
        ResponseHandler result = new SubscriptionResponseParser();
        try
        {
            RequestHelper requestHelper = RequestHelper.createProxy(true);
            requestHelper.execute(request, result);
            // The parser fills subResult from the body it received during execute, so this call
            // must follow it.
            result.getResponseData(subResult);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return subResult;
    }

    class SubedProductRequest extends BaseUnicomRequest {

        SubedProductRequest(String access_token, String simno) {
            // An empty token is left out, but simno is guarded only by a null check, so an empty
            // simno is still sent.
            if (!TextUtils.isEmpty(access_token)) {
                params.put("access_token", access_token);
            }
            if (simno != null) {
                params.put("simno", simno);
            }
        }

        @Override
        public String getRequestModuleName() {
            return "phone number query";
        }

        @Override
        public String getApiPath() {
            return "/Product/qrySubedProduct";
        }
    }
}
