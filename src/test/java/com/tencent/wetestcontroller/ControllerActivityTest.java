/*
 * Runs ControllerActivity in Robolectric against a ControllerServer on loopback acting as the
 * gateway. It checks the packets the server receives and how the screen reacts to packets the
 * server pushes. setUp starts a fresh server with Session.KEY for each test. startSession builds
 * the activity from Session.intent and waits until the server has one packet of type 2074, so each
 * test begins after that first exchange. Touches go in through Session.touch and come back as type
 * 2070 packets whose coordinates are checked against the remote mapping. tearDown destroys the
 * activity unless a test already has, then stops the server.
 */
package com.tencent.wetestcontroller;

import static com.tencent.wetestcontroller.Session.await;
import static com.tencent.wetestcontroller.Session.idle;
import static com.tencent.wetestcontroller.Session.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tencent.tdr.codec2.Composite;
import com.tencent.tdr.codec2.MixedPrimitiveRecord;
import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.ui.CTRButton;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ControllerServer;

/** The remote-control session against the stand-in gateway on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ControllerActivityTest {
    /**
     * Recreated for each test; refusedKeyShowsServersRefusal swaps in one started with a different
     * key before the session begins.
     */
    private ControllerServer server;
    /**
     * Kept so tests can drive lifecycle steps such as pause and resume, and so tearDown can shut
     * the activity down.
     */
    private ActivityController<ControllerActivity> controller;
    private ControllerActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new ControllerServer(Session.KEY).start().asGateway();
    }

    @After
    public void tearDown() {
        // videoModeAcksEachImagePacket already destroys the activity in its finally block, and
        // this check keeps tearDown from destroying it a second time.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private void startSession(boolean playVideo) throws Exception {
        controller = Robolectric.buildActivity(ControllerActivity.class, Session.intent(playVideo))
                .setup();
        activity = controller.get();
        await(() -> server.received(2074).size() == 1);
    }

    /**
     * Returns the record of the newest type 2070 packet, for tests that only care where the last
     * touch landed.
     */
    private MixedPrimitiveRecord lastTouch() {
        List<Composite> touches = server.received(2070);
        return touches.get(touches.size() - 1).body.mixedPrimitiveRecord2;
    }

    @Test
    public void touchesReachServerInRemoteCoordinates() throws Exception {
        startSession(false);
        View panel = activity.findViewById(R.id.touchpanel);
        touch(panel, MotionEvent.ACTION_DOWN, 100, 100);
        touch(panel, MotionEvent.ACTION_MOVE, 200, 300);
        touch(panel, MotionEvent.ACTION_UP, 200, 300);
        await(() -> server.received(2070).size() == 3);
        List<Composite> touches = server.received(2070);
        // 320x470 screen, 1152x1920 remote: 19 px bars left and right, 400 / 470 scale
        MixedPrimitiveRecord down = touches.get(0).body.mixedPrimitiveRecord2;
        // For the down at (100, 100): x = (100 − 19) × 400 / 470 ≈ 68.9, kept as 68, and y = 100 ×
        // 400 / 470 ≈ 85.1, kept as 85. tag is 1 on the down and 0 on the up.
        assertEquals(1, down.tag);
        assertEquals(68, down.width);
        assertEquals(85, down.height);
        MixedPrimitiveRecord up = touches.get(2).body.mixedPrimitiveRecord2;
        assertEquals(0, up.tag);
        // For (200, 300): (200 − 19) × 400 / 470 ≈ 154.0 and 300 × 400 / 470 ≈ 255.3, giving 154
        // and 255.
        assertEquals(154, up.width);
        assertEquals(255, up.height);
        assertEquals(1, up.kind);
        // Packets carry the session's device id in their header.
        assertEquals(Session.DEVICE, touches.get(0).header.deviceId);
    }

    /** Two fingers at (100, 100) and (200, 300); action's pointer index 1 is the second. */
    private static void twoFingers(View view, int action) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        at[0].x = at[0].y = 100;
        at[1].x = 200;
        at[1].y = 300;
        long now = android.os.SystemClock.uptimeMillis();
        // OR-ing 1 << ACTION_POINTER_INDEX_SHIFT marks pointer index 1 as the one going down or
        // up. The remaining arguments are meta state 0, button state 0, x and y precision 1,
        // device 0, edge flags 0, source 0 and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        Session.idle();
    }

    @Test
    public void secondFingerLiftsWhereItIs() throws Exception {
        startSession(false);
        View panel = activity.findViewById(R.id.touchpanel);
        touch(panel, MotionEvent.ACTION_DOWN, 100, 100);
        twoFingers(panel, MotionEvent.ACTION_POINTER_DOWN);
        twoFingers(panel, MotionEvent.ACTION_POINTER_UP);
        await(() -> server.received(2070).size() == 3);
        // The second finger lifts at its own point (200, 300), which maps to the same 154 and 255
        // as the single-finger up.
        MixedPrimitiveRecord up = lastTouch();
        assertEquals(0, up.tag);
        assertEquals(154, up.width);
        assertEquals(255, up.height);
    }

    @Test
    public void touchAfterPauseReconnectsWithProgressUntilAuthorised() throws Exception {
        startSession(false);
        // Pausing and resuming makes the next touch reconnect. That touch brings up
        // progressDialog, and the await needs a second type 2074 packet and the dialog gone.
        controller.pause().resume();
        touch(activity.findViewById(R.id.touchpanel), MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(activity.progressDialog, ShadowDialog.getLatestDialog());
        await(() -> server.received(2074).size() == 2 && !activity.progressDialog.isShowing());
        // After authorisation the next touch goes out, and the server then holds exactly one type
        // 2070 packet.
        touch(activity.findViewById(R.id.touchpanel), MotionEvent.ACTION_UP, 100, 100);
        await(() -> server.received(2070).size() == 1);
    }

    @Test
    public void keyRowsSendKeys() throws Exception {
        startSession(false);
        activity.findViewById(R.id.home_layout).performClick();
        activity.findViewById(R.id.back_layout).performClick();
        activity.findViewById(R.id.menu_layout).performClick();
        await(() -> server.received(2078).size() == 3);
        // Each click sends one type 2078 packet. Home, back and menu give low bytes 0, 2 and 1,
        // and the menu packet's high byte is 1.
        List<Composite> keys = server.received(2078);
        assertEquals(0, keys.get(0).body.bytePair2.low);
        assertEquals(2, keys.get(1).body.bytePair2.low);
        assertEquals(1, keys.get(2).body.bytePair2.low);
        assertEquals(1, keys.get(2).body.bytePair2.high);
    }

    private CTRButton addButton() {
        // Dragging from the add control creates a new CTRButton, which is appended last to
        // ctrButtons.
        View add = activity.findViewById(R.id.test_btnd);
        touch(add, MotionEvent.ACTION_DOWN, 100, 100);
        touch(add, MotionEvent.ACTION_MOVE, 120, 200);
        touch(add, MotionEvent.ACTION_UP, 120, 200);
        return activity.ctrButtons.get(activity.ctrButtons.size() - 1);
    }

    @Test
    public void customButtonsAreAddedMovedResizedRemovedAndCleared() throws Exception {
        startSession(false);
        activity.findViewById(R.id.btn_more).performClick();
        // The menu opens as a popup, so its ListView is searched for inside the popup's content
        // view.
        ListView menu = findList(shadowOf(activity.getApplication()).getLatestPopupWindow()
                .getContentView());
        // Item 1 switches the screen into edit mode; idle lets the click's effects run before the
        // checks.
        menu.performItemClick(null, 1, 1);
        idle();
        assertTrue(activity.inEditMode);
        assertEquals(View.VISIBLE, activity.toolsLayout.getVisibility());

        CTRButton button = addButton();
        // A new button is 150 wide, which puts the drag start (75, 75) at its centre and (140,
        // 140) in its bottom-right third.
        assertEquals(150, button.getrWidth());
        // drag from its middle
        touch(button, MotionEvent.ACTION_DOWN, 75, 75);
        touch(button, MotionEvent.ACTION_MOVE, 80, 300);
        touch(button, MotionEvent.ACTION_UP, 80, 300);
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) button.getParentView().getLayoutParams();
        // The button moves by the drag's offset, 80 − 75 = 5 across and 300 − 75 = 225 down, as
        // its margins show.
        assertEquals(5, params.leftMargin);
        assertEquals(225, params.topMargin);
        // each touch of adding and dragging went to the remote device
        await(() -> server.received(2070).size() == 6);
        assertEquals(0, lastTouch().tag);
        // 51 fits the panel mapping for x = 80: (80 − 19) × 400 / 470 ≈ 51.9, kept as 51.
        assertEquals(51, lastTouch().width);
        // resize from its bottom-right third
        touch(button, MotionEvent.ACTION_DOWN, 140, 140);
        touch(button, MotionEvent.ACTION_MOVE, 170, 170);
        // The width reaches 160 while the finger is still down, before the up is sent.
        assertEquals(160, button.getrWidth());
        touch(button, MotionEvent.ACTION_UP, 170, 170);
        // Resizing sends its three touches as well, bringing the count to 9.
        await(() -> server.received(2070).size() == 9);

        // Remove deletes the only button, leaving ctrButtons empty.
        activity.findViewById(R.id.ctr_remove).performClick();
        assertTrue(activity.ctrButtons.isEmpty());

        addButton();
        addButton();
        assertEquals(2, activity.ctrButtons.size());
        // Clear asks first. Only the dialog's positive button empties ctrButtons and takes the
        // edit views off the screen.
        activity.findViewById(R.id.btn_clear).performClick();
        assertTrue(activity.clearDialog.isShowing());
        activity.clearDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.ctrButtons.isEmpty());
        assertEquals(null, activity.findViewById(R.id.ctr_edit_btn));
    }

    /**
     * Depth-first search that returns the first ListView under view, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void floatingButtonTogglesBarOnTapAndMovesOnDrag() throws Exception {
        startSession(false);
        View button = activity.findViewById(R.id.bottom_ctr_btn);
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        touch(button, MotionEvent.ACTION_DOWN, 300, 300);
        // A movement of 5 by 2 px still counts as a tap, so the bar is hidden.
        touch(button, MotionEvent.ACTION_UP, 305, 302);
        assertEquals(View.GONE, activity.bottomBar.getVisibility());

        int left = button.getLeft();
        touch(button, MotionEvent.ACTION_DOWN, 300, 300);
        // A 100 px drag moves the button left by that amount and leaves the bar hidden, so a drag
        // is not taken as a tap.
        touch(button, MotionEvent.ACTION_MOVE, 200, 200);
        touch(button, MotionEvent.ACTION_UP, 200, 200);
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        assertEquals(left - 100, button.getLeft());
    }

    @Test
    public void serverShowsGuideStepsAndEndsSession() throws Exception {
        startSession(false);
        Composite guide = ControllerServer.packet(5016, Session.DEVICE, 0);
        // A type 5016 packet with fields 7 and 1 makes the screen show the guide overlay with its
        // first finger hint.
        guide.body.twoIntRecord.fieldA = 7;
        guide.body.twoIntRecord.fieldB = 1;
        server.push(guide);
        await(() -> activity.findViewById(R.id.finger_1).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newguide_wrap_layout).getVisibility());

        // A type 2075 packet carrying 136 ends the session: the activity finishes and shows the
        // toast checked below.
        server.push(ControllerServer.packet(2075, Session.DEVICE, 136));
        await(activity::isFinishing);
        assertEquals("身份失效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedKeyShowsServersRefusal() throws Exception {
        // The default server is replaced by one holding a different key, so the session is refused
        // and the toast reports reason 1.
        server.stop();
        server = new ControllerServer("another").start().asGateway();
        startSession(false);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("身份认证失败：1", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeClosingSession() throws Exception {
        startSession(false);
        activity.findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.exitDialog.isShowing());
        activity.exitDialog.dismiss();

        // The back key opens the same exit dialog as the exit button and does not by itself finish
        // the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(activity.exitDialog.isShowing());
        assertFalse(activity.isFinishing());

        // Only the positive button finishes the activity, after which the server sees its one
        // connection closed.
        activity.exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        await(() -> server.closedConnections() == 1);
    }

    @Test
    public void screenshotRequestIsAnsweredWithToast() throws Exception {
        startSession(false);
        // The screenshot request goes out as one type 2076 packet, and the success toast appears.
        activity.findViewById(R.id.tev_cloud_screen_cap).performClick();
        await(() -> "截图成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.received(2076).size());
    }

    @Test
    public void videoModeAcksEachImagePacket() throws Exception {
        // A second server acts as the image endpoint alongside the gateway. The finally block
        // destroys the activity and stops this server even if a check fails.
        ControllerServer images = new ControllerServer(Session.KEY).start().asImageServer();
        try {
            startSession(true);
            // Video mode sends one type 5022 packet at start and one more for each pushed type
            // 5016 packet, so two pushes bring the count to 3.
            await(() -> images.received(5022).size() == 1);
            images.push(ControllerServer.packet(5016, Session.DEVICE, 0));
            images.push(ControllerServer.packet(5016, Session.DEVICE, 0));
            await(() -> images.received(5022).size() == 3);
            Composite ack = images.received(5022).get(2);
            // The third acknowledgement's header carries reason 3 and the session's device id.
            assertEquals(3, ack.header.reason);
            assertEquals(Session.DEVICE, ack.header.deviceId);
        } finally {
            controller.pause().stop().destroy();
            images.stop();
        }
    }
}
