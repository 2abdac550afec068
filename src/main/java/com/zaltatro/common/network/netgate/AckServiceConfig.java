/*
 * Turns one service's JSON text into public fields and back. The constructor fills the id, version
 * and nested group and address lists, toJson rebuilds the same shape from whatever the fields hold
 * when it is called, and toString puts the class name in front of that text.
 */
package com.zaltatro.common.network.netgate;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One service of the net gate config (as HostConfig is one host): its id, version and the groups
 * of addresses that serve it. JSON form: {"service_id":N,"version":N,"groups":[{"addresses":
 * [{"host":"..","port":N}]}]}. Text that isn't such JSON gives service id -1 and no groups.
 */
public class AckServiceConfig {
    public int serviceId = -1;
    public int version = -1;
    public List<ServiceGroup> serviceGroups = new ArrayList<ServiceGroup>();

    public static class ServiceGroup {
        public List<ServiceAddress> addresses = new ArrayList<ServiceAddress>();
    }

    public static class ServiceAddress {
        public String host;
        public int port;
    }

    public AckServiceConfig(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            // optInt keeps -1 when the key is missing or not a number, so a valid object without
            // an id still reads as -1.
            serviceId = json.optInt("service_id", -1);
            version = json.optInt("version", -1);
            JSONArray groups = json.optJSONArray("groups");
            // The null test sits in the loop condition, so a missing or non-array "groups" leaves
            // the list empty instead of failing.
            for (int i = 0; groups != null && i < groups.length(); i++) {
                ServiceGroup group = new ServiceGroup();
                // getJSONObject throws when an entry is not an object. The catch below then keeps
                // the groups already added and drops this one and all after it.
                JSONArray addresses = groups.getJSONObject(i).optJSONArray("addresses");
                for (int j = 0; addresses != null && j < addresses.length(); j++) {
                    ServiceAddress address = new ServiceAddress();
                    // A missing host becomes "" and a missing port becomes 0.
                    address.host = addresses.getJSONObject(j).optString("host");
                    address.port = addresses.getJSONObject(j).optInt("port");
                    group.addresses.add(address);
                }
                serviceGroups.add(group);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Null if building fails. */
    public String toJson() {
        try {
            JSONArray groups = new JSONArray();
            for (ServiceGroup group : serviceGroups) {
                JSONArray addresses = new JSONArray();
                for (ServiceAddress address : group.addresses) {
                    addresses.put(new JSONObject().put("host", address.host).put("port", address.port));
                }
                groups.put(new JSONObject().put("addresses", addresses));
            }
            return new JSONObject().put("service_id", serviceId).put("version", version).put("groups", groups)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        // When toJson fails this gives "AckServiceConfignull".
        return "AckServiceConfig" + toJson();
    }
}
