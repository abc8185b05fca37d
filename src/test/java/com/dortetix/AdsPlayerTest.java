package com.dortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dortetix.parking.R;
import com.dortetix.ui.RainbowDrawable;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Launch;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsPlayerTest {
    /**
     * Each load line is this prefix, a quoted JSON literal, and a closing "')".
     */
    private static final String LOADED = "os.getComponent('AdsVideo').onLoadVideo('";
    private static final String COMPLETE = "os.getComponent('AdsVideo').onVideoComplete()";
    private static final String CLOSED = "os.getComponent('AdsVideo').onVideoClosed()";
    private static final String REMOVED = "cc.systemEvent.emit('BANNER_REMOVED')";
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        activity = Launch.app(true);
    }

    /** The payloads of the videos loaded so far, as the script reads them. */
    private static List<JSONObject> loadedVideos() throws Exception {
        List<JSONObject> videos = new ArrayList<JSONObject>();
        for (String line : Launch.script()) {
            if (line.startsWith(LOADED)) {
                // Drops the trailing "')" and undoes the quoting: for example, a\'b becomes a'b.
                String literal = line.substring(LOADED.length(), line.length() - 2);
                videos.add(new JSONObject(literal.replace("\\'", "'").replace("\\\\", "\\")));
            }
        }
        return videos;
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("parking_app")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** The rainbow frame around the express ad on show, or null. */
    private static View frame(View view) {
        if (view.getBackground() instanceof RainbowDrawable) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = frame(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void eachSdksVideoLoadsShowsAndReportsCompleteAndClosed() throws Exception {
        String[] sdks = {"tt", "gdt", "mtg"};
        for (int i = 0; i < sdks.length; i++) {
            AdsPlayer.loadVideo(sdks[i], 7, 1, "code_" + sdks[i]);
            Launch.idle();
            // Relies on each pass adding exactly one load line, in sdk order.
            JSONObject video = loadedVideos().get(i);
            assertEquals(sdks[i], video.getString("sdk"));
            assertEquals(7, video.getInt("positionId"));

            // Only script lines that came after this show are checked.
            int before = Launch.script().size();
            AdsPlayer.showVideo(sdks[i], video.getString("vid"));
            Launch.idle();
            List<String> after = Launch.script().subList(before, Launch.script().size());
            assertTrue(sdks[i] + after, after.contains(COMPLETE) && after.contains(CLOSED));
        }
        // the script gets what the SDK's ad object holds
        assertEquals("code_gdt", loadedVideos().get(1).getJSONObject("info").getString("pos_id"));
    }

    @Test
    public void ignoredVideoIsNotShown() throws Exception {
        // Two codes for a count of 2, so two videos load.
        AdsPlayer.loadVideo("gdt", 1, 2, "a,b");
        Launch.idle();
        List<JSONObject> videos = loadedVideos();
        assertEquals(2, videos.size());
        AdsPlayer.ignoreVideo("gdt", videos.get(0).getString("vid"));
        AdsPlayer.showVideo("gdt", videos.get(0).getString("vid"));
        Launch.idle();
        // Nothing else was shown in this test, so any completion would have come from the ignored
        // video.
        assertFalse(Launch.script().contains(COMPLETE));
    }

    @Test
    public void gdtBannerShowsClosesAndIsRemoved() {
        AdsPlayer.showBanner("gdt");
        Launch.idle();
        FrameLayout slot = activity.findViewById(R.id.banner_container);
        // Showing and closing toggle the slot's parent, not the slot.
        View container = (View) slot.getParent();
        assertEquals(1, slot.getChildCount());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(logged("onADReceive"));

        AdsPlayer.closeBanner("gdt");
        Launch.idle();
        assertEquals(View.GONE, container.getVisibility());

        AdsPlayer.removeBanner("gdt");
        Launch.idle();
        assertTrue(Launch.script().contains(REMOVED));
        assertEquals(0, slot.getChildCount());

        // shown again, it holds one banner
        AdsPlayer.showBanner("gdt");
        Launch.idle();
        assertEquals(1, slot.getChildCount());
    }

    @Test
    public void interstitialsShowAndGdtsIsRemoved() {
        AdsPlayer.loadIntersti("gdt");
        AdsPlayer.showIntersti("gdt");
        Launch.idle();
        assertTrue(logged("onInterstiADOpened"));

        AdsPlayer.removeIntersti("gdt");
        Launch.idle();
        assertTrue(logged("onInterstiADClosed"));
        assertTrue(Launch.script().contains(REMOVED));

        AdsPlayer.showIntersti("tt");
        Launch.idle();
        assertTrue(logged("Interaction render success:"));
    }

    @Test
    public void expressAdsShowFramedMoveAndHide() {
        for (String sdk : new String[]{"tt", "gdt"}) {
            AdsPlayer.showExpress(sdk, 400);
            Launch.idle();
            View frame = frame(activity.getWindow().getDecorView());
            assertNotNull(sdk, frame);
            ViewGroup container = (ViewGroup) frame.getParent();
            View ad = container.getChildAt(0);
            // offsetY is in a 750-wide design, measured up from the container's bottom
            assertEquals(container.getHeight() - 400 * container.getWidth() / 750f, ad.getY(), 0.5f);
            assertTrue(Launch.script().contains("cc.systemEvent.emit('EXPRESS_ADS_RENDER')"));
            assertTrue(sdk, AdsPlayer.checkLoadedExpress(sdk));

            // The position changes at once, so no idle is needed before it is checked again.
            AdsPlayer.changeExpressPos(sdk, 400);
            assertEquals(container.getHeight() - 400 * container.getWidth() / 750f, ad.getY(), 0.5f);

            AdsPlayer.hideExpress(sdk);
            Launch.idle();
            assertEquals(View.GONE, container.getVisibility());
            assertEquals(null, frame(activity.getWindow().getDecorView()));
        }
    }

    @Test
    public void ttExpressQueueHoldsEachAdOnce() {
        AdsPlayer.showExpress("tt", 400);
        Launch.idle();
        View first = ((ViewGroup) frame(activity.getWindow().getDecorView()).getParent()).getChildAt(0);
        AdsPlayer.hideExpress("tt");
        AdsPlayer.showExpress("tt", 400);
        Launch.idle();
        View second = ((ViewGroup) frame(activity.getWindow().getDecorView()).getParent()).getChildAt(0);
        // A second show takes a fresh ad rather than the one shown before.
        assertNotSame(first, second);
    }
}
