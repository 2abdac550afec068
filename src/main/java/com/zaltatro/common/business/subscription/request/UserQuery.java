/*
 * Runs the user query: it builds the request, executes it with a fresh response parser and returns
 * the parsed result. Any exception is printed and swallowed, so the returned object may have every
 * field null.
 */
package com.zaltatro.common.business.subscription.request;

import android.content.Context;

import com.zaltatro.common.business.subscription.model.SubscriptionResult;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.ResponseHandler;

public class UserQuery
{
    public SubscriptionResult queryUser (Context context, String accessToken, String simno)
    {
        SubscriptionResult result = new SubscriptionResult();
        UserRequest request = new UserRequest(accessToken, simno);
        ResponseHandler responeResult = new SubscriptionResponseParser();
        try
        {
            RequestHelper requestHelper = RequestHelper.createProxy(true);
            requestHelper.execute(request, responeResult);
            responeResult.getResponseData(result);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    class UserRequest extends BaseUnicomRequest
    {

        UserRequest(String access_token, String simno)
        {
            // Unlike the product query, an empty token is still sent; only null is skipped, which
            // the Hashtable would reject anyway.
            if (access_token != null)
            {
                params.put("access_token", access_token);
            }
            if (simno != null)
            {
                params.put("simno", simno);
            }
        }

        @Override
        public String getRequestModuleName()
        {
            return "phone number query";
        }

        @Override
        public String getApiPath()
        {
            // Appended to the base URL after the /v2 prefix.
            return "/User/qryUser";
        }
    }
}
