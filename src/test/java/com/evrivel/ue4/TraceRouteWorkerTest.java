package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TraceRouteWorkerTest {
    @Test
    public void traceToTheDomainEndsAtItsHopAndStopEmptiesIt() throws Exception {
        TraceRouteWorker worker = TraceRouteWorker.getInstance();
        // The target answers at TTL 1, so the single hop line starts with "ttl:#1", two spaces,
        // then the address.
        worker.doTraceRoute("127.0.0.1", 0, null);

        JSONArray runs = new JSONObject(worker.stopTraceRoute()).getJSONArray("trace_route_info");
        JSONArray hops = runs.getJSONArray(0);
        assertEquals(1, runs.length());
        assertEquals(1, hops.length());
        assertTrue(hops.getString(0), hops.getString(0).startsWith("ttl:#1  127.0.0.1 "));
        assertEquals(0, TraceRouteWorker.traceRouteArray.length());

        // A host name is resolved and traced the same way; with 3 as the second argument the run
        // still holds one hop.
        worker.doTraceRoute("localhost", 3, null);
        hops = new JSONObject(worker.stopTraceRoute()).getJSONArray("trace_route_info").getJSONArray(0);
        assertEquals(1, hops.length());
    }
}
