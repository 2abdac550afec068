package com.zaltatro.common.machinetoken;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device token and its times (wall clock, ms) as MachineTokenManager keeps them between runs.
 */
public class MachineTokenStore {

    private static final String PREFS = "machine_token_store";

    public final String token;
    public final long tokenTime;
    public final long nextTime;

    public MachineTokenStore(String token, long tokenTime, long nextTime) {
        this.token = token;
        this.tokenTime = tokenTime;
        this.nextTime = nextTime;
    }

    public static MachineTokenStore load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new MachineTokenStore(prefs.getString("token", null), prefs.getLong("token_time", 0),
                prefs.getLong("next_time", 0));
    }

    public void save(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token)
                .putLong("token_time", tokenTime).putLong("next_time", nextTime).apply();
    }
}
