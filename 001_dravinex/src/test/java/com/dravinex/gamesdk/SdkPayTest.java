/*
 * Robolectric tests that run the SDK pay call from the game screen, drive the payment list screen
 * by tapping its expandable list, and record each callback code. pay starts the game once and
 * reuses it afterwards. waitAnswer polls until a code arrives, then checks that the game screen is
 * back on top.
 */
package com.dravinex.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.alipay.sdk.app.PayTask;
import com.dravinex.bill.MainActivity;
import com.dravinex.sgzccz.FullscreenActivity;
import com.dravinex.sgzccz.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** SDK pay through the billing plug-in's payment list, and the SDK toast. */
@RunWith(RobolectricTestRunner.class)
public class SdkPayTest {
    private final Host host = new Host();
    private final List<Integer> codes = new ArrayList<>();
    private FullscreenActivity game;

    private void pay() {
        if (game == null) {
            game = host.start(FullscreenActivity.class);
        }
        // Each callback appends its code, so a test can check both the value and that exactly one
        // answer came.
        ZQGameSDK.getInstance().pay("元宝", 6f, "A7", new HashMap<>(), (code, msg, ext) -> codes.add(code));
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
    }

    private static ExpandableListView list(View v) {
        if (v instanceof ExpandableListView) {
            return (ExpandableListView) v;
        }
        // Depth-first search for the first ExpandableListView in the view tree; views that are not
        // groups have no children to visit.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ExpandableListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** The player taps a payment group (a group of one starts its payment), then, if given, its child. */
    private void choose(int group, int... child) {
        ExpandableListView l = list(host.top().getWindow().getDecorView());
        // Clicks go through flat list positions, because packed group and child positions differ
        // from list indices once groups expand.
        l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        for (int c : child) {
            l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, c)), c);
        }
        host.settle();
    }

    /** Waits for the payment to end (its background work and the network included). */
    private void waitAnswer() {
        // Polls up to 100 times at 0.1 seconds each, about ten seconds in all, then asserts
        // whether or not a code came.
        for (int i = 0; i < 100 && codes.isEmpty(); i++) {
            host.waitSeconds(0.1);
        }
        assertSame(game, host.top());
    }

    @Test
    public void payAnswersMinus31UnpaidAndZeroPaid() {
        pay();
        choose(0, 0);
        waitAnswer();
        assertEquals(List.of(-31), codes);
        // The second round makes the next payment count as paid, and the old codes are cleared so
        // the list holds only the new answer.
        PayTask.setNextPaid(true);
        codes.clear();
        pay();
        choose(0, 0);
        waitAnswer();
        assertEquals(List.of(0), codes);
    }

    @Test
    public void weixinAnswersThroughEntryActivity() {
        host.install("com.tencent.mm");
        pay();
        choose(1);
        waitAnswer();
        assertEquals(List.of(-31), codes);
    }

    @Test
    public void toastShowsItsText() {
        host.start(FullscreenActivity.class);
        // Drains earlier toasts so that only the one raised here is compared.
        host.newToasts();
        ZQGameSDK.getInstance().zqGameSDKToast("充值已到账");
        assertEquals(List.of("充值已到账"), host.newToasts());
    }
}
