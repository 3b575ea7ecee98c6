/*
 * Each test connects to the ArrayServer, reaches its screen through the hub, edits array.state
 * directly to set what the array answers, presses a control and idles the main looper so the
 * task's onPostExecute has run before the assertions.
 */
package com.example.ken.ida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The health check screen with its Update and Clear tasks, and the IntelliCare switch. */
public class ArrayTasksTest extends AppTest {

    static IDAFaultManagement openHealthCheck(IDAMainActivity hub) {
        hub.findViewById(R.id.HealthCheckButton).performClick();
        return follow(hub, IDAFaultManagement.class);
    }

    @Test
    public void healthCheckShowsTheReportAndReturnsToTheHub() throws Exception {
        IDAMainActivity hub = connectedHub();
        IDAFaultManagement health = openHealthCheck(hub);
        assertEquals(IDAMainActivity.HCReport, text(health, R.id.hcreportview));

        health.findViewById(R.id.HCDoneButton).performClick();
        IDAMainActivity back = follow(health, IDAMainActivity.class);
        // Done must hand the hub back exactly the extras it was opened with.
        assertEquals(hub.getIntent().getExtras().toString(), back.getIntent().getExtras().toString());
    }

    @Test
    public void updateShowsTheArraysEventsAndKeepsTheReportWithoutAnArray() throws Exception {
        IDAFaultManagement health = openHealthCheck(connectedHub());
        // One event that is already viewed, so the report is one line and no event is uncleared.
        array.state.put("events", new JSONArray().put(new JSONObject().put("description", "Fan 3 replaced").put("eventViewed", true)));

        health.findViewById(R.id.UpdateHCButton).performClick();
        idle();
        assertEquals("Fan 3 replaced\n\n", text(health, R.id.hcreportview));
        assertEquals("Fan 3 replaced\n\n", IDAMainActivity.HCReport);
        assertFalse(IDAMainActivity.UnclearedEvents);
        // Green icon because no eventViewed value is false.
        assertIcon(IDAMainActivity.HealthCheckButton, R.drawable.hc_good, 0xff00ff00);

        // With no array, callArray returns null and onPostExecute returns early, so both the
        // screen and HCReport keep the previous report.
        array.stop();
        health.findViewById(R.id.UpdateHCButton).performClick();
        idle();
        assertEquals("Fan 3 replaced\n\n", text(health, R.id.hcreportview));
        assertEquals("Fan 3 replaced\n\n", IDAMainActivity.HCReport);
    }

    @Test
    public void clearLeavesTheArraysEventsViewed() throws Exception {
        IDAFaultManagement health = openHealthCheck(connectedHub());
        String report = text(health, R.id.hcreportview);

        health.findViewById(R.id.ClearHCButton).performClick();
        idle();
        JSONArray events = array.state.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            assertTrue(events.getJSONObject(i).getBoolean("eventViewed"));
        }
        assertFalse(IDAMainActivity.UnclearedEvents);
        assertIcon(IDAMainActivity.HealthCheckButton, R.drawable.hc_good, 0xff00ff00);
        // Clear reads the events again after marking them viewed; the report text is expected to
        // be the same as before.
        assertEquals(report, text(health, R.id.hcreportview));
    }

    @Test
    public void intelliCareSwitchSetsTheArraysFlagBothWays() throws Exception {
        IDAMainActivity hub = connectedHub();
        // The switch starts checked after connecting, so the first click turns IntelliCare off and
        // the second turns it back on.
        hub.findViewById(R.id.intellicareSwitch).performClick();
        idle();
        assertFalse(array.state.getBoolean("intelliCareEnabled"));
        assertFalse(IDAMainActivity.IntelliCareStatus);

        hub.findViewById(R.id.intellicareSwitch).performClick();
        idle();
        assertTrue(array.state.getBoolean("intelliCareEnabled"));
        assertTrue(IDAMainActivity.IntelliCareStatus);
    }
}
