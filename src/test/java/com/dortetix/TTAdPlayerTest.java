/*
 * Checks that TTAdPlayer.getValueByClass walks an object graph level by level and returns the
 * first field value of the kind chosen by its boolean flags. It also checks that getTTvideoValue
 * gives the same result as the first flag alone.
 */
package com.dortetix;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTAdPlayerTest {
    /**
     * Ad, Meta and Material form three levels: a String and a Bundle on top, a JSONObject and a
     * List two levels down, and Meta's owner pointing back to Ad.
     */
    static class Ad {
        String name = "ad";
        Bundle platform = new Bundle();
        Meta meta = new Meta();
    }

    static class Meta {
        Ad owner;
        Material material = new Material();
    }

    static class Material {
        JSONObject json = new JSONObject();
        List<String> urls = new ArrayList<String>();
    }

    @Test
    public void findsTheFirstValueOfTheAskedKindLevelByLevel() {
        Ad ad = new Ad();
        ad.meta.owner = ad;
        ad.platform.putString("k", "v");
        // The first, second and fourth flags select the JSONObject, String and List; assertSame
        // requires the field's own instance.
        assertSame(ad.name, TTAdPlayer.getValueByClass(ad, false, true, false, false));
        assertSame(ad.meta.material.json, TTAdPlayer.getValueByClass(ad, true, false, false, false));
        assertSame(ad.meta.material.json, TTAdPlayer.getTTvideoValue(ad));
        assertSame(ad.meta.material.urls, TTAdPlayer.getValueByClass(ad, false, false, false, true));
        // the platform's own objects are not searched, and a loop back to the ad ends
        assertNull(TTAdPlayer.getValueByClass(ad, false, false, true, false));
    }
}
