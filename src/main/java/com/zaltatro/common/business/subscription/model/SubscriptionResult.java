/*
 * Collects the fields of one subscription API response. The query classes create it empty, and
 * SubscriptionResponseParser fills whatever the body contains. Fields absent from the body stay
 * null and canTry stays false. A null returnCode marks a body that was empty or could not be read.
 */
package com.zaltatro.common.business.subscription.model;

public class SubscriptionResult
{
    private String returnCode;
    private String description;
    private String callNumber;
    private String simno;
    private String accessToken;
    /**
     * Null unless subedProducts was present and parsed without error.
     */
    private ProductInfo subedProducts;
    /**
     * Null unless the server block parsed with both time and sid.
     */
    private ServerInfo server;
    private String pop;
    private boolean canTry = false;

    public String getReturnCode()
    {
        return this.returnCode;
    }

    public void setReturnCode(String returnCode)
    {
        this.returnCode = returnCode;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getCallNumber()
    {
        return this.callNumber;
    }

    public void setCallNumber(String callNumber)
    {
        this.callNumber = callNumber;
    }

    public String getSimno()
    {
        return this.simno;
    }

    public void setSimno(String simno)
    {
        this.simno = simno;
    }

    public ProductInfo getSubedProducts()
    {
        return this.subedProducts;
    }

    public void setSubedProducts(ProductInfo subedProducts)
    {
        this.subedProducts = subedProducts;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public ServerInfo getServer()
    {
        return this.server;
    }

    public void setServer(ServerInfo server)
    {
        this.server = server;
    }

    public String getPop()
    {
        return this.pop;
    }

    public void setPop(String pop)
    {
        this.pop = pop;
    }

    public boolean isCanTry()
    {
        return this.canTry;
    }

    public void setCanTry(boolean canTry)
    {
        this.canTry = canTry;
    }
}
