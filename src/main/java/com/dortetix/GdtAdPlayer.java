/*
 * Ad backend that forwards banner, interstitial and express calls to one player object each and
 * keeps loaded rewarded videos in a map keyed by their vid until shown or ignored. init creates
 * those players, so it must run before any forwarding method.
 */
package com.dortetix;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;

public class GdtAdPlayer implements AdBackend {
    public Activity _activity;
    public AdsPlayer _player;
    private GdtBannerPlayer _bannerPlayer;
    private GdtInterstiPlayer _interstiPlayer;
    private GdtExpressPlayer _expressPlayer;

    public static String APP_ID = "YOUR_GDT_APP_ID";
    public static String VIDEO_ID = "YOUR_GDT_VIDEO_ID";
    public static String BANNER_ID = "YOUR_GDT_BANNER_ID";
    public static String INTERSTI_ID = "YOUR_GDT_INTERSTI_ID";
    public static String EXPRESS_ID1 = "YOUR_GDT_EXPRESS_ID1";
    public static String EXPRESS_ID2 = "YOUR_GDT_EXPRESS_ID2";

    public HashMap<String, GdtVideo> videoMap = new HashMap<String, GdtVideo>();

    static private Dictionary AD_IDS = new Hashtable();

    public void init(Activity activity, AdsPlayer player,  ViewGroup container){
        _activity = activity;
        _player = player;

        _bannerPlayer = new GdtBannerPlayer();
        _bannerPlayer.init(activity, player);

        _interstiPlayer = new GdtInterstiPlayer();
        _interstiPlayer.init(activity, player);

        _expressPlayer = new GdtExpressPlayer(_activity, container);
    }
    public void loadVideo(int compensation, int count, String vids){
        // Creates count videos, taking ids from the comma-separated list in order; once the list
        // runs out the last id set is reused, and VIDEO_ID is static so it carries across calls.
        // E.g. vids a,b with count 3 give a, b, b.
        String[] idStr = vids.split(",");
        for (int i = 0; i < count; i++) {
        	if(idStr.length>i && idStr[i] != null){
        		VIDEO_ID=idStr[i];
        	}
            GdtVideo video = new GdtVideo(this, compensation, VIDEO_ID);
            // A video whose vid equals an existing key replaces that entry.
            videoMap.put(video.vid , video);
        }
    }
    public void showAVideo(String vid){
        Log.v("parking_app", "showGdtVideo java:" + vid);
        GdtVideo video = videoMap.get(vid);
        if(video != null){
            video.show();
        }
        // The entry is removed whether or not it was found, so a vid is shown at most once from
        // this map.
        videoMap.remove(vid);
    }
    public void ignoreVideo(String vid){
        videoMap.remove(vid);
    }

    public void showBanner() {
        _bannerPlayer.showBanner();
    }
    public void closeBanner() {
        _bannerPlayer.closeBanner();
    }
    public void removeBanner(){
        _bannerPlayer.removeBanner();
    }

    public void showIntersti(){
        _interstiPlayer.show();
    }
    public void removeIntersti(){
        _interstiPlayer.remove();
    }
    public void loadIntersti(){
        _interstiPlayer.load();
    }



    public void showExpress(float offset){
        _expressPlayer.show(offset);
    }
    public void hideExpress(){
        _expressPlayer.hide();
    }
    public void changeExpressPos(float offset){
        _expressPlayer.changePos(offset);
    }
    public boolean checkLoadedExpress(){
        return _expressPlayer.checkLoaded();
    }
}
