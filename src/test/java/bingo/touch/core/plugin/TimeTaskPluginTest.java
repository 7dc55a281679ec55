/*
 * Runs TimeTaskPlugin tasks on Robolectric's paused main looper and counts how often each task's
 * script reaches the web view, using ScriptRecordingWebView.SCRIPTS. Time moves only when the test
 * idles the looper, so run counts are exact at every step. A task is a JSON object with id,
 * maxCount, taskAction, loopTime and isImmediate. An id is taken while its task runs and becomes
 * free again once the task ends or is stopped.
 */
package bingo.touch.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class TimeTaskPluginTest {

    private static JSONObject task(String id, int maxCount, String action, boolean immediate)
            throws Exception {
        // Every task built here repeats every 1000 ms.
        return new JSONObject().put("id", id).put("maxCount", maxCount).put("taskAction", action)
                .put("loopTime", 1000).put("isImmediate", immediate);
    }

    private static int runs(String action) {
        // Counts exact matches of the script text, so "tick()" and "tock()" are tallied
        // separately.
        return Collections.frequency(ScriptRecordingWebView.SCRIPTS, action);
    }

    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String status(Page page, String callbackId) throws Exception {
        return ((JSONObject) page.success(callbackId)).getString("status");
    }

    @Test
    public void taskRunsMaxCountTimesEveryLoopTime() throws Exception {
        Page page = Page.launch();
        assertEquals("success", status(page, page.exec("TimeTaskPlugin", "taskStart", task("t", 3, "tick()", true))));
        // An immediate task runs once at start, before any time passes.
        assertEquals(1, runs("tick()"));
        wait(1000);
        assertEquals(2, runs("tick()"));
        // 5000 ms would allow five more loops, yet the count stops at maxCount 3.
        wait(5000);
        assertEquals(3, runs("tick()"));
        // Ended, so its id is free again.
        assertEquals("success", status(page, page.exec("TimeTaskPlugin", "taskStart", task("t", 1, "tock()", true))));
    }

    @Test
    public void delayedStartSameIdAndStop() throws Exception {
        Page page = Page.launch();
        page.exec("TimeTaskPlugin", "taskStart", task("d", 5, "tick()", false));
        // A task that is not immediate first runs only after one loopTime has passed.
        assertEquals(0, runs("tick()"));
        wait(1000);
        assertEquals(1, runs("tick()"));
        // A running id refuses a second start with status "fail", and the new action never runs.
        assertEquals("fail", status(page, page.exec("TimeTaskPlugin", "taskStart", task("d", 5, "tock()", true))));

        assertEquals("success", status(page, page.exec("TimeTaskPlugin", "taskStop", "d")));
        wait(5000);
        // After the stop, no more runs happen however long the looper idles.
        assertEquals(1, runs("tick()"));
        assertEquals(0, runs("tock()"));
        assertEquals("fail", status(page, page.exec("TimeTaskPlugin", "taskStop", "d")));
        // A task object with only an id is refused with "fail".
        assertEquals("fail", status(page, page.exec("TimeTaskPlugin", "taskStart", new JSONObject().put("id", "x"))));
    }
}
