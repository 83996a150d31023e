/*
 * Sets up the demo activity and logs the payment page it opened. It then pauses and restarts the
 * activity as if the player came back unpaid, waits for the final pay callback and complete role
 * reports, and destroys the activity.
 */
package com.evvanor.demo;

import com.evvanor.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs the demo game under Robolectric against the stand-in SDK server, which prints
 * each request it handles. Run it with: mvn -q test -Dtest=DemoGameRunner
 */
public class DemoGameRunner extends SdkTestBase {

    @Test
    public void run() throws Exception {
        ActivityController<DemoActivity> game = Robolectric.buildActivity(DemoActivity.class).setup();
        DemoActivity demo = game.get();
        activity = demo;
        System.out.println("[demo] payment page opened: " + openedPage().getData());

        // The player comes back from the payment page without paying.
        game.pause().stop().restart().start().resume();
        // A role JSONObject's length is its key count: role_name, server_id, and one key each for
        // the create, login and level reports. So a length of 5 means all three reports have
        // reached the stub.
        waitFor(() -> demo.callbacks.get(demo.callbacks.size() - 1).startsWith("onPay")
                && server.roles.values().stream().anyMatch(role -> role.length() == 5));
        game.pause().stop().destroy();
    }
}
