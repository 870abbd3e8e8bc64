/*
 * Checks MonitorManager dispatch as a plain JUnit test on the shared singleton. Callbacks run in
 * rising priority order, equal priorities run in insertion order, a callback returning 2 stops
 * dispatch, and duplicate registrations are refused.
 */
package ks.cm.antivirus.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MonitorManagerTest {

    /**
     * Builds a callback that logs its name to calls and returns the fixed result.
     */
    private static MonitorCallback recorder(final List<String> calls, final String name, final int result) {
        return new MonitorCallback() {
            @Override
            public int handleEvent(int msgType, Object obj, Object userdata) {
                calls.add(name);
                return result;
            }
        };
    }

    @Test
    public void dispatchRunsLowestPriorityFirstStopsOnTwoAndRefusesDuplicates() {
        MonitorManager manager = MonitorManager.getInstance();
        List<String> calls = new ArrayList<String>();
        MonitorCallback high = recorder(calls, "high7", 0);
        MonitorCallback first5 = recorder(calls, "first5", 0);
        MonitorCallback stop = recorder(calls, "stop3", 2);

        assertTrue(manager.addMonitor(MonitorManager.TYPE_SECOND, high, 7));
        assertTrue(manager.addMonitor(MonitorManager.TYPE_SECOND, first5, 5));
        assertTrue(manager.addMonitor(MonitorManager.TYPE_SECOND, recorder(calls, "second5", 0), 5));
        // first5 is already registered, so a second add is refused even with another priority.
        assertFalse(manager.addMonitor(MonitorManager.TYPE_SECOND, first5, 1));
        assertFalse(manager.addMonitor(5, high, 1));

        // Order is first5 and second5 (both 5, insertion order), then high7. Every callback
        // returned 0, so dispatch returns 0.
        assertEquals(0, manager.dispatchEvent(MonitorManager.TYPE_SECOND, null, null));
        assertEquals(List.of("first5", "second5", "high7"), calls);

        calls.clear();
        assertTrue(manager.addMonitor(MonitorManager.TYPE_SECOND, stop, 3));
        // stop3 has priority 3, so it runs first; it returns 2, dispatch returns 2 at once, and no
        // other callback runs.
        assertEquals(2, manager.dispatchEvent(MonitorManager.TYPE_SECOND, null, null));
        assertEquals(List.of("stop3"), calls);
        // Dispatching a type with no monitors returns 0.
        assertEquals(0, manager.dispatchEvent(MonitorManager.TYPE_SENTRY, null, null));
    }
}
