/*
 * Plain holder for one subscribed product, filled by SubscriptionResponseParser.parseProductInfo.
 * That method calls a setter only for fields that are present and non-empty in the response. Text
 * fields such as price, rest and the time fields are kept as received, so absent ones stay null.
 * status and tryLeftTime are ints and stay 0 when absent.
 */
package com.zaltatro.common.business.subscription.model;

public class ProductInfo
{
    private String productId;
    private String productName;
    private String productType;
    private String priceUnit;
    /**
     * Price is kept as text beside its priceUnit; no numeric conversion happens here.
     */
    private String price;
    private String userRights;
    private String offSaleValue;
    private String rest;
    private String used;
    private String userRightsDesc;
    /**
     * Parsed with getInt, so a non-numeric value throws and stops parsing of the remaining product
     * fields.
     */
    private int status;
    /**
     * Same getInt rule as status; 0 cannot tell an absent value from a real zero.
     */
    private int tryLeftTime;
    private String tryEnd;
    private String unTryTime;
    private String subTime;
    private String unSubTime;
    /**
     * Kept as the raw text that was sent, not converted to a boolean.
     */
    private String unSubscribeable;

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public void setProductName(String productName)
    {
        this.productName = productName;
    }

    public void setProductType(String productType)
    {
        this.productType = productType;
    }

    public void setPriceUnit(String priceUnit)
    {
        this.priceUnit = priceUnit;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public void setUserRights(String userRights)
    {
        this.userRights = userRights;
    }

    public void setOffSaleValue(String offSaleValue)
    {
        this.offSaleValue = offSaleValue;
    }

    public void setRest(String rest)
    {
        this.rest = rest;
    }

    public void setUsed(String used)
    {
        this.used = used;
    }

    public void setUserRightsDesc(String userRightsDesc)
    {
        this.userRightsDesc = userRightsDesc;
    }

    public int getStatus()
    {
        return this.status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public int getTryLeftTime()
    {
        return this.tryLeftTime;
    }

    public void setTryLeftTime(int tryLeftTime)
    {
        this.tryLeftTime = tryLeftTime;
    }

    public String getTryEnd()
    {
        return this.tryEnd;
    }

    public void setTryEnd(String tryEnd)
    {
        this.tryEnd = tryEnd;
    }

    public String getUnTryTime()
    {
        return this.unTryTime;
    }

    public void setUnTryTime(String unTryTime)
    {
        this.unTryTime = unTryTime;
    }

    public String getSubTime()
    {
        return this.subTime;
    }

    public void setSubTime(String subTime)
    {
        this.subTime = subTime;
    }

    public String getUnSubTime()
    {
        return this.unSubTime;
    }

    public void setUnSubTime(String unSubTime)
    {
        this.unSubTime = unSubTime;
    }

    public void setUnSubscribeable(String unSubscribeable)
    {
        this.unSubscribeable = unSubscribeable;
    }



    /**
     * Null when the response carried no productId.
     */
    public String getProductId()
    {
        return this.productId;
    }
}
