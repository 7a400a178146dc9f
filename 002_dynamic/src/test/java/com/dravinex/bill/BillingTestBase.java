/*
 * A Robolectric base class for the billing tests. Before each test it writes ProjectId 10,
 * ChannelId 3 and ModelId M1 into the app's meta-data. Its helpers then start billing the way a
 * game does: they call initBillPlugin and pay from a plain activity and build MainActivity from
 * the intent pay started. Other helpers click through the payment list, read the activity's
 * private proxy field, search a view tree by type, run the main looper until a condition holds,
 * and fetch the reports recorded by StandInServer.
 */
package com.dravinex.bill;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dravinex.bill.dynamic.MainActivityProxy;
import com.dravinex.standin.StandInServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Opens the billing screen as the game SDK does: the app's meta-data, initBillPlugin, pay, MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class BillingTestBase {

    /** What the payment listener got, in order. */
    protected final List<Map<String, String>> results = new CopyOnWriteArrayList<>();
    protected Application app;

    @Before
    public void metaData() {
        // Fetched fresh in each test's setup, since each test runs in a new application.
        app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putInt("ProjectId", 10);
        metaData.putInt("ChannelId", 3);
        metaData.putString("ModelId", "M1");
        // Written into the package info that Robolectric's package manager returns, so
        // ConfigureManager.getMetaData reads these values. The ints read back as "10" and "3",
        // which is why order IDs look like 10-3-A7.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    /** initBillPlugin (when init) and pay 6.0 for orderId from a game activity; the MainActivity pay starts. */
    protected ActivityController<MainActivity> pay(boolean init, String orderId, HashMap<String, String> extras) {
        // setup() takes the game activity through create, start and resume, so it can start
        // another activity.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        if (init) {
            Payments.initBillPlugin(game);
        }
        // results::add serves as the PaymentListener, so each onPayFinish call appends its map in
        // order.
        Payments.pay(game, "60元宝", 6.0f, orderId, extras, results::add);
        // pay only records the start request. The intent is taken here and MainActivity is built
        // and set up from it, which runs onCreate and therefore the proxy.
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, started).setup();
    }

    /** Pays orderId with the plug-in ready and clicks the payment list at these flat positions. */
    protected MainActivityProxy choose(String orderId, int... positions) {
        MainActivity activity = pay(true, orderId, null).get();
        ExpandableListView list = find(activity.getWindow().getDecorView(), ExpandableListView.class);
        for (int position : positions) {
            // Positions are flat: group headers and the children of expanded groups count
            // together. So 0 then 1 expands the first group and then clicks its first child.
            list.performItemClick(null, position, 0);
        }
        return proxy(activity);
    }

    protected static MainActivityProxy proxy(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "proxy");
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        // Depth-first in child order; returns the first match, or null when no view of the type
        // exists.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (work on other threads posts to it), 10 s at most. */
    protected static void await(BooleanSupplier condition) {
        // The deadline is 10 seconds of wall time. Each pass first idles the main looper so posted
        // work runs, then checks the condition, then sleeps 10 ms so other threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The test fails only after a check made past the deadline has also returned false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The reports the billing stand-in received. */
    @SuppressWarnings("unchecked")
    protected static List<Map<String, String>> reports() {
        // A reflective call by class and method name; the test must have called
        // StandInServer.start() earlier.
        return (List<Map<String, String>>) StandInServer.call("com.dravinex.standin.BillingService", "reports");
    }
}
