/*
 * Singleton preference store with a fixed store name that keeps one text value for the current
 * traffic SIM; reading it returns an empty string until a value has been put.
 */
package com.zaltatro.common.business.chinanet2;

import com.zaltatro.common.preferences.PreferenceStore;

public class ChinanetDialogPreferences extends PreferenceStore
{
    private static ChinanetDialogPreferences instance;

    private ChinanetDialogPreferences(String name)
    {
        super(name);
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized ChinanetDialogPreferences getInstance()
    {
        if (instance == null)
        {
            String name = "chinanet_dialog_preferences";
            instance = new ChinanetDialogPreferences(name);
        }
        return instance;
    }

    public String getCurrentTrafficSim()
    {
        return getString("current_traffic_comusption_sim", "");
    }

    public void setCurrentTrafficSim(String sim)
    {
        putString("current_traffic_comusption_sim", sim);
    }
}
