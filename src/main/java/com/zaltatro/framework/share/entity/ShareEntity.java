/*
 * Plain mutable holder for a share's title, source name, source type, an effect flag and a
 * parameter string, with getters, setters and a debug string.
 */
package com.zaltatro.framework.share.entity;

public class ShareEntity {
    private boolean useSourceEffect;
    private int sourceType;
    private String sourceName;
    private String shareTitle;
    private String pramas;

    /**
     * The boolean getter uses the get prefix rather than is.
     */
    public boolean getUseSourceEffect() {
        return useSourceEffect;
    }

    public void setUseSourceEffect(boolean useSourceEffect) {
        this.useSourceEffect = useSourceEffect;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getPramas() {
        return pramas;
    }

    public void setPramas(String pramas) {
        this.pramas = pramas;
    }

    /**
     * Joins the fields with no separator between entries, as in shareTitle='a'sourceName='b'. It
     * leaves out useSourceEffect and puts quotes around the int sourceType.
     */
    @Override
    public String toString() {
        return "ShareEntity{" +
                "shareTitle='" + shareTitle + "'" +
                "sourceName='" + sourceName + "'" +
                "pramas='" + pramas + "'" +
                "sourceType='" + sourceType + "'" +
                "}";
    }
}
