package com.zaltatro.common.network.netgate;

/**
 * One gateway a request may go through instead of the host it names, and whether it answered.
 */
public class NetgateEntity {
    public String address;
    public boolean available = true;

    public NetgateEntity(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "NetgateEntity{" + address + (available ? "" : ", unavailable") + "}";
    }
}
