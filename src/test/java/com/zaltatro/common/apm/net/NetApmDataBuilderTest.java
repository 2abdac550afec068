/*
 * Checks that NetApmDataBuilder.fromErrorStatus keeps the given error message on the NetApmData it
 * builds.
 */
package com.zaltatro.common.apm.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NetApmDataBuilderTest {

    @Test
    public void aCommonServiceFailureKeepsItsMessage() {
        NetApmData data = new NetApmDataBuilder().fromErrorStatus(1000404, "not found");
        assertEquals("not found", data.getErrorMessage());
    }
}
