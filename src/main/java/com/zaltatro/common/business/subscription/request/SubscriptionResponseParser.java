/*
 * Response handler for the subscription API. setContext stores the raw body, and getResponseData
 * later parses that stored text into a SubscriptionResult. Parsing also saves the access token and
 * call number to ProxyPreferences and any product auth value to UserSettings. Each parse failure
 * is caught and printed, which leaves the result partly filled.
 */
package com.zaltatro.common.business.subscription.request;

import android.text.TextUtils;

import com.zaltatro.common.business.subscription.model.ProductInfo;
import com.zaltatro.common.business.subscription.model.ServerInfo;
import com.zaltatro.common.business.subscription.model.SubscriptionResult;
import com.zaltatro.common.business.unicom.ProxyPreferences;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionResponseParser implements ResponseHandler
{
    /**
     * Decoded body. It stays null until setContext gets non-empty bytes, and keeps its earlier
     * value if a later call gets empty bytes or fails to decode.
     */
    private String responseData;

    @Override
    public void getResponseData(Object result)
    {
        // The argument must be a SubscriptionResult, or the cast throws ClassCastException.
        SubscriptionResult subResult = (SubscriptionResult) result;
        parseResult(subResult);
    }

    /**
     * Header and content errors are not recorded here, so parseResult sees only what setContext
     * stored.
     */
    @Override
    public void onHeaderException(int netException, String url,
                                  int statusCode, Header[] headers)
    {

    }

    @Override
    public void onContentException(int netException, String url,
                                   int statusCode, byte[] resultData)
    {

    }

    @Override
    public void setContext(byte[] resultData)
    {
        if (resultData != null && resultData.length > 0)
        {
            try
            {
                // A decode failure is ignored and leaves responseData as it was.
                responseData = new String(resultData, "UTF-8");
            } catch (Exception ex)
            {
            }
        }
        // the body carries the access token and phone number, so only its size is logged
        DebugLog.logDebug("unicom base result", "length = " + (responseData == null ? 0 : responseData.length()));
    }

    public void parseResult(SubscriptionResult result)
    {
        JSONObject jsonObjResult;

        try
        {
            // An empty or absent body returns without touching the result, so returnCode stays
            // null.
            if (!TextUtils.isEmpty(this.responseData))
            {
                jsonObjResult = new JSONObject(this.responseData);
                // returnCode and description are required. getString throws if either is missing,
                // which jumps to the catch with later fields unset. Because returnCode is set
                // first, it may be present while description is not.
                String returnCode = jsonObjResult.getString("returnCode");
                DebugLog.logInfoDefault(returnCode);
                result.setReturnCode(returnCode);
                result.setDescription(jsonObjResult.getString("description"));
                result.setCanTry(jsonObjResult.optBoolean("canTry", false));
            }
            else
            {
                return;
            }
            // optString returns an empty string for a missing key, so each optional field is
            // copied only when present and non-empty.
            if (!TextUtils.isEmpty(jsonObjResult.optString("access_token")))
            {
                result.setAccessToken(jsonObjResult.getString("access_token"));
                // Also saved to ProxyPreferences, outside the returned object.
                ProxyPreferences.getInstance().setAccessToken(jsonObjResult.getString("access_token"));
            }
            if (!TextUtils.isEmpty(jsonObjResult.optString("callNumber")))
            {
                result.setCallNumber(jsonObjResult.getString("callNumber"));
                ProxyPreferences.getInstance().setCurrentAvailablePhone(jsonObjResult.getString("callNumber"));
            }
            if (!TextUtils.isEmpty(jsonObjResult.optString("simno")))
            {
                result.setSimno(jsonObjResult.getString("simno"));
            }
            // subedProducts arrives as nested JSON; its text form is reparsed by parseProductInfo,
            // and a failure there skips pop and server.
            if (!TextUtils.isEmpty(jsonObjResult.optString("subedProducts")))
            {
                String tempResult = jsonObjResult.getString("subedProducts");
                if (!TextUtils.isEmpty(tempResult))
                {
                    ProductInfo products = parseProductInfo(tempResult);
                    result.setSubedProducts(products);
                }
            }
            if (!TextUtils.isEmpty(jsonObjResult.optString("pop")))
            {
                result.setPop(jsonObjResult.getString("pop"));
            }
            // The server block is reparsed from its text form. time must be a long and sid must be
            // present, or the exception leaves server unset.
            if (!TextUtils.isEmpty(jsonObjResult.optString("server")))
            {
                ServerInfo serverInfo = new ServerInfo();
                String serverResult = jsonObjResult.getString("server");
                JSONObject serverResultParser = new JSONObject(serverResult);
                serverInfo.setTime(serverResultParser.getLong("time"));
                serverInfo.setSid(serverResultParser.getString("sid"));
                result.setServer(serverInfo);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Builds a ProductInfo from the product JSON text, or returns null for empty text or the
     * literal text null. Each string field is set only when non-empty. status and tryLeftTime use
     * getInt and throw on non-numeric values, which also skips every field after them, including
     * auth.
     */
    public static ProductInfo parseProductInfo(String tempResult) throws JSONException
    {
        ProductInfo sProducts = null;
        // For the text null this returns null, and parseResult then stores that null as
        // subedProducts.
        if (!TextUtils.isEmpty(tempResult) && !tempResult.equals("null"))
        {
            JSONObject subedProductsParser = new JSONObject(tempResult);
            sProducts = new ProductInfo();
            if (!TextUtils.isEmpty(subedProductsParser.optString("productId")))
            {
                sProducts.setProductId(subedProductsParser.getString("productId"));
            }
            if (!TextUtils.isEmpty(subedProductsParser.optString("productName")))
            {
                sProducts.setProductName(subedProductsParser.getString("productName"));
            }
            if (!TextUtils.isEmpty(subedProductsParser.optString("productType")))
            {
                sProducts.setProductType(subedProductsParser.getString("productType"));
            }
            if (!TextUtils.isEmpty(subedProductsParser.optString("priceUnit")))
            {
                sProducts.setPriceUnit(subedProductsParser.getString("priceUnit"));
            }
            if (!TextUtils.isEmpty(subedProductsParser.optString("price")))
            {
                sProducts.setPrice(subedProductsParser.getString("price"));
            }
            if (!TextUtils.isEmpty(subedProductsParser.optString("userRights")))
            {
                sProducts.setUserRights(subedProductsParser.getString("userRights"));
            }
            if (!TextUtils.isEmpty(subedProductsParser.optString("offSaleValue")))
            {
                sProducts.setOffSaleValue(subedProductsParser.getString("offSaleValue"));
            }
            if (!TextUtils.isEmpty(subedProductsParser.optString("rest")))
            {
                sProducts.setRest(subedProductsParser.getString("rest"));
            }
            if (!TextUtils.isEmpty(subedProductsParser.optString("used")))
            {
                sProducts.setUsed(subedProductsParser.getString("used"));
            }
            if (!TextUtils.isEmpty(subedProductsParser.optString("userRightsDesc")))
            {
                sProducts.setUserRightsDesc(subedProductsParser.getString("userRightsDesc"));
            }
            if (!TextUtils.isEmpty(subedProductsParser.optString("status")))
            {
                sProducts.setStatus(subedProductsParser.getInt("status"));
            }
            if (!TextUtils.isEmpty(subedProductsParser.optString("tryLeftTime")))
            {
                sProducts.setTryLeftTime(subedProductsParser.getInt("tryLeftTime"));
            }
            if (!TextUtils.isEmpty(subedProductsParser.optString("tryEnd")))
            {
                sProducts.setTryEnd(subedProductsParser.getString("tryEnd"));
            }
            if (!TextUtils.isEmpty(subedProductsParser.optString("unTryTime")))
            {
                sProducts.setUnTryTime(subedProductsParser.getString("unTryTime"));
            }
            if (!TextUtils.isEmpty(subedProductsParser.optString("subTime")))
            {
                sProducts.setSubTime(subedProductsParser.getString("subTime"));
            }
            if (!TextUtils.isEmpty(subedProductsParser.optString("unSubTime")))
            {
                sProducts.setUnSubTime(subedProductsParser.getString("unSubTime"));
            }
            if (!TextUtils.isEmpty(subedProductsParser.optString("unSubscribeable")))
            {
                sProducts.setUnSubscribeable(subedProductsParser.getString("unSubscribeable"));
            }
            if (!TextUtils.isEmpty(subedProductsParser.optString("auth")))
            {
                // Stored globally rather than on the returned product.
                UserSettings.setRsaAuth(subedProductsParser.getString("auth"));
            }
        }
        return sProducts;
    }

    @Override
    public ResponseCheckRules.CheckRule getResponseType()
    {
        // Selects the JSON check rule for this handler's responses.
        return ResponseCheckRules.CheckRule.jsonRule;
    }
}
