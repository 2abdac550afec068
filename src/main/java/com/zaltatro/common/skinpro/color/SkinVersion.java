/*
 * Parses a major.minor.patch string into three ints. Dots become underscores before splitting on
 * underscores, so "2.10.3" and "2_10.3" both give 2, 10, 3. A string with no dot or with other
 * than three parts leaves every field at 0. A non-numeric part stops parsing there, so "1.x.3"
 * keeps major 1 and leaves minor and patch at 0.
 */
package com.zaltatro.common.skinpro.color;

import android.text.TextUtils;

public class SkinVersion {

    private int mMajor;
    private int mMinor;
    private int mPatch;

    public SkinVersion(String verionName)
    {
        super();

        if(!TextUtils.isEmpty(verionName) && verionName.contains(".")){
            verionName = verionName.replace(".", "_");
            String[] segments = verionName.split("_");
            if(segments.length == 3){
                try{
                    setMajor(Integer.parseInt(segments[0]));
                    setMinor(Integer.parseInt(segments[1]));
                    setPatch(Integer.parseInt(segments[2]));
                }
                catch(NumberFormatException e){
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    public int getMajor() {
        return mMajor;
    }
    public void setMajor(int major) {
        this.mMajor = major;
    }
    public int getMinor() {
        return mMinor;
    }
    public void setMinor(int minor) {
        this.mMinor = minor;
    }
    public int getPatch() {
        return mPatch;
    }
    public void setPatch(int patch) {
        this.mPatch = patch;
    }

    /**
     * True both when nothing was parsed and for a literal 0.0.0; the two cases cannot be told
     * apart.
     */
    public boolean isZero(){
        return mMajor == 0 && mPatch == 0 && mMinor == 0;
    }
}
