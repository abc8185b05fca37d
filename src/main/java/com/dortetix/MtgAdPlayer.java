/*
 * Implements AdBackend for the Mintegral SDK, with only rewarded video wired up: the interstitial,
 * banner and express methods do nothing, and checkLoadedExpress always returns false. init has to
 * run first, because it initialises the SDK and stores the activity and player that each MtgVideo
 * reads. loadVideo creates videos keyed by vid in videoMap. showAVideo plays one of them and
 * ignoreVideo discards one, and both remove its entry.
 */
package com.dortetix;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;

public class MtgAdPlayer implements AdBackend {
    public static String APP_ID = "YOUR_MTG_APP_ID";
    private static String APP_KEY = "YOUR_MTG_APP_KEY";
    public static String VIDEO_ID = "209016";
    public static String INTERSTI_ID = "";
    public static String BANNER_ID = "";
    public static String EXPRESS_ID1 = "";
    public static String EXPRESS_ID2 = "";

    private static Dictionary AD_IDS = new Hashtable();
   
    /**
     * Maps each MtgVideo's vid to the video, from creation until it is shown or ignored.
     */
    public HashMap<String,MtgVideo> videoMap = new HashMap<String,MtgVideo>();

    public Activity _activity;
    public AdsPlayer _player;

    public void init(Activity activity,AdsPlayer player,ViewGroup expressView){
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK(); 
        sdk.init(sdk.getMTGConfigurationMap(APP_ID, APP_KEY),activity);
        _activity = activity;
        _player = player;
    }

    public void loadIntersti(){
    }

    public void showIntersti(){
    }

    public void removeIntersti(){
    }

    public void showExpress(float posy) {
    }

    public void hideExpress() {
    }

    public void showBanner(){
    }

    public void closeBanner(){
    }

    public void removeBanner(){
    }

    /**
     * Creates ratio videos from a comma-separated code list: "a,b" with ratio 3 gives videos for
     * a, b, b, and a ratio of zero or less creates none.
     */
    public void loadVideo(int positionId,int ratio,String videoCode) {
        String[] videoCodes = videoCode.split(",");

        for (int i = 0; i < ratio; i++) {
            // reuse the last code when there are fewer codes than requested videos
            if (i < videoCodes.length && videoCodes[i] != null){
                // VIDEO_ID is static, so the last code used here also becomes the default for
                // later calls and for every instance.
                VIDEO_ID = videoCodes[i];
            }    
            MtgVideo video = new MtgVideo(this,positionId,VIDEO_ID);
            videoMap.put(video.vid,video); 
        }  
    }

    public void showAVideo(String vid){
        Log.v("parking_app","showMTGVideo java:"+vid);
        MtgVideo video = videoMap.get(vid);
        if (video != null) {
            video.show();
        }

        // The entry is removed even when the vid was unknown or show() declined to play, so each
        // vid is shown through this map at most once.
        videoMap.remove(vid);
    }

    public void ignoreVideo(String vid) {
        videoMap.remove(vid);
    }

    public void changeExpressPos(float posy) {
    }

    public boolean checkLoadedExpress() {
        return false;
    }
}
