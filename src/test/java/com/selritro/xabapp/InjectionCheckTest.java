/*
 * Sends checkInjectionSyncByJs through the uts entry with a whitelist holding a null and expects a
 * no-risk answer.
 */
package com.selritro.xabapp;

import org.junit.Test;

public class InjectionCheckTest extends PluginTestBase {
    @Test
    public void checkInjectionSyncByJsReportsNoRisk() {
        assertPrinted(run("uts checkInjectionSyncByJs {\"whitelist\":[\"com.a\",null]}"),
                "uts checkInjectionSyncByJs -> {\"details\":null,\"hasRisk\":false,\"type\":\"none\"}");
    }
}
