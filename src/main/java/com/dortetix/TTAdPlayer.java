package com.dortetix;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pangle backend: rewarded videos, express ads and its interstitial (an interaction ad). It has no
 * banner, so the banner methods do nothing, as do loading and removing the interstitial.
 */
public class TTAdPlayer implements AdBackend {
    public Activity _activity;
    public AdsPlayer _player;
    private TTExpressPlayer _expressPlayer;
    private TTInteractionPlayer _interactionPlayer;

    /**
     * Read by the AdsPlayer constructor for the SDK init, before any backend is made.
     */
    public static String APP_ID = "YOUR_TT_APP_ID";
    /**
     * Overwritten by loadVideo with each code it gets. A video without its own code reuses the
     * last one given, even one from an earlier call.
     */
    public static String VIDEO_ID = "YOUR_TT_VIDEO_ID";
    public static String EXPRESS_ID_N = "YOUR_TT_EXPRESS_ID_N";
    public static String EXPRESS_ID_V = "YOUR_TT_EXPRESS_ID_V";
    public static String INTERACTION_ID = "YOUR_TT_INTERACTION_ID";

    // Pangle's orientation for a vertical video
    private static final int VERTICAL = 1;
    // how many levels of held objects getValueByClass looks into
    private static final int SEARCH_DEPTH = 3;

    public HashMap<String, TTVideo> videoMap = new HashMap<String, TTVideo>();

    public void init(Activity activity, AdsPlayer player, ViewGroup container) {
        _activity = activity;
        _player = player;
        _expressPlayer = new TTExpressPlayer(activity, container);
        _interactionPlayer = new TTInteractionPlayer(activity);
    }

    public void loadVideo(int positionId, int count, String codes) {
        // codes must not be null. With count 3 and "a,b", three videos load with the codes a, b
        // and b again.
        String[] idStr = codes.split(",");
        for (int i = 0; i < count; i++) {
            if (idStr.length > i && idStr[i] != null) {
                VIDEO_ID = idStr[i];
            }
            TTVideo video = new TTVideo(this, AdsPlayer.mTTAdNative, positionId, VIDEO_ID, VERTICAL);
            // Each video stays here under its vid until it is shown or ignored.
            videoMap.put(video.vid, video);
        }
    }

    public void showAVideo(String vid) {
        Log.v("parking_app", "showTTVideo java:" + vid);
        TTVideo video = videoMap.get(vid);
        if (video != null) {
            video.show();
        }
        // Removed whether or not it was found, so a vid is shown at most once and a second show
        // does nothing.
        videoMap.remove(vid);
    }

    public void ignoreVideo(String vid) {
        videoMap.remove(vid);
    }

    public void showBanner() {
    }

    public void closeBanner() {
    }

    public void removeBanner() {
    }

    public void loadIntersti() {
    }

    public void showIntersti() {
        _interactionPlayer.show();
    }

    public void removeIntersti() {
    }

    public void showExpress(float offset) {
        _expressPlayer.show(offset);
    }

    public void hideExpress() {
        _expressPlayer.hide();
    }

    public void changeExpressPos(float offset) {
        _expressPlayer.changePos(offset);
    }

    public boolean checkLoadedExpress() {
        return _expressPlayer.checkLoaded();
    }

    /** The JSON that a Pangle ad object holds, or null. */
    public static Object getTTvideoValue(Object ad) {
        // Only JSONObject values are looked for.
        return getValueByClass(ad, true, false, false, false);
    }

    /**
     * The first value of an asked kind (JSONObject, String, Map, List) in target's fields, level by
     * level through the objects of the same SDK that they hold, a few levels down; null when none.
     */
    public static Object getValueByClass(Object target, boolean json, boolean string, boolean map, boolean list) {
        // The first two package segments mark the SDK, so "com.bytedance.sdk.X" gives
        // "com.bytedance.". A name with two or fewer segments is used whole as the prefix.
        String[] names = target.getClass().getName().split("\\.");
        String sdk = names.length > 2 ? names[0] + "." + names[1] + "." : target.getClass().getName();
        // Compared by identity, so objects that refer to each other are visited once, and equals
        // overrides can't merge distinct objects.
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        List<Object> level = Collections.singletonList(target);
        // Breadth first, so a match held by the target wins over a deeper one. With a depth of 3
        // the search covers the target, what it holds, and what those hold.
        for (int depth = 0; depth < SEARCH_DEPTH && !level.isEmpty(); depth++) {
            List<Object> next = new ArrayList<Object>();
            for (Object holder : level) {
                if (!seen.add(holder)) {
                    continue;
                }
                // Superclasses are walked only while they stay in the SDK's packages; the first
                // class outside, such as Object, ends the walk.
                for (Class<?> c = holder.getClass(); c != null && c.getName().startsWith(sdk); c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        // Statics are shared by all instances and are not this object's data, and
                        // a primitive can't be any of the kinds asked for.
                        if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                            continue;
                        }
                        Object value;
                        try {
                            field.setAccessible(true);
                            value = field.get(holder);
                        } catch (Exception e) {
                            // A field that can't be read is skipped rather than ending the search.
                            continue;
                        }
                        if ((json && value instanceof JSONObject) || (string && value instanceof String)
                                || (map && value instanceof Map) || (list && value instanceof List)) {
                            return value;
                        }
                        // Only the SDK's own objects are followed; null values and platform or
                        // library types are not.
                        if (value != null && value.getClass().getName().startsWith(sdk)) {
                            next.add(value);
                        }
                    }
                }
            }
            level = next;
        }
        return null;
    }
}
