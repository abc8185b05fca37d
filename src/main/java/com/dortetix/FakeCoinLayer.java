/*
 * Shows three coin views at random, well-spaced spots over the activity, labelled with amounts
 * that add up to a given score, and fades each one out when touched. The constructor adds a
 * full-screen RelativeLayout overlay; show inflates the coin layout into it on first use and
 * repositions the coins on every call; hide sets them GONE.
 */
package com.dortetix;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortetix.parking.R;

import java.util.ArrayList;

public class FakeCoinLayer {
    private Activity _activity;
    private View _coinLayer;
    private RelativeLayout _parentC;


    public FakeCoinLayer(Activity activity){
        _activity = activity;
        // The overlay fills the whole content area so coin positions can range over the screen.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT , ViewGroup.LayoutParams.FILL_PARENT);
        _parentC = new RelativeLayout(_activity.getApplicationContext());
        _parentC.setLayoutParams(params);
        activity.addContentView(_parentC, params);
    }
    private void addClick() {
        for (int i = 1; i <= 3; i++) {
            int resId = R.id.coin_1;
            if(i == 2){
                resId = R.id.coin_2;
            }
            if(i == 3){
                resId = R.id.coin_3;
            }
            // The listener fades the coin over 200 ms and returns false, so the touch is not
            // consumed and the view still handles it.
            _coinLayer.findViewById(resId).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.animate().alpha(0).setDuration(200).start();
                    return false;
                }
            });
        }
    }
    public void show(int score){
        Log.v("parking_app", "coin layer show");
        // Inflation and touch listeners happen once; later calls reuse the same views.
        if(_coinLayer == null){
            LayoutInflater inflater = LayoutInflater.from(_activity.getBaseContext());
            _coinLayer = inflater.inflate(R.layout.fake_coin_layer, _parentC, false);
            _parentC.addView(_coinLayer);
            addClick();
        }
        final ArrayList<Point> points = new ArrayList<>();
        coins:
        for (int i = 1; i <= 3; i++) {
            float rand1 = (float) Math.random();
            float rand2 = (float) Math.random();
            int resId = R.id.coin_1;
            if(i == 2){
                resId = R.id.coin_2;
            }
            if(i == 3){
                resId = R.id.coin_3;
            }
            _coinLayer.findViewById(resId).setAlpha(1);
            _coinLayer.findViewById(resId).setVisibility(View.VISIBLE);
            // x spans 150 to width-150, e.g. 150 to 930 for width 1080; coins 2 and 3 go in the
            // lower half from height/2 to height-200, coin 1 anywhere from 50 to height-50. Sizes
            // are the overlay's current pixels.
            float x = 150 + (_parentC.getWidth() - 300) * rand1;
            float y = _parentC.getHeight()/2 + (_parentC.getHeight()/2 - 200) * rand2;
            if(i <= 1){
                y = 50 + (_parentC.getHeight() - 100) * rand2;
            }

            if(points.size() > 0){
                for (int j = 0; j < points.size(); j++) {
                    float ox = points.get(j).x;
                    float oy = points.get(j).y;
                    // Squared distance is compared with 3500, so centres closer than about 59 px
                    // are rejected; e.g. offsets of 40 and 40 give 3200.
                    float distance = (ox - x)*(ox - x) + (oy - y)*(oy - y);
                    if(distance < 3500){
                        // Too close to a coin already placed: this coin is placed again.
                        i -= 1;
                        continue coins;
                    }
                }
            }
            points.add(new Point((int)x, (int)y));

            _coinLayer.findViewById(resId).setX(x);
            _coinLayer.findViewById(resId).setY(y);

            int labelResId = R.id.labelCoin1;
            if(i == 2){
                labelResId = R.id.labelCoin2;
            }
            if(i == 3){
                labelResId = R.id.labelCoin3;
            }
            // Labels are 1, 3 and score-4, e.g. score 10 gives 1, 3 and 6, which sum to the score.
            String label = "1";
            if(i == 2){
                label = "3";
            }
            if(i == 3){
                label = (score-4)+"";
            }
            ((TextView)_coinLayer.findViewById(labelResId)).setText(label);
            // Each shown coin also slides 50 px down over 300 ms from its placed position.
            _coinLayer.findViewById(resId).animate().translationYBy(50).setDuration(300).start();
        }
    }
    public void hide(){
        // Nothing to hide before the first show.
        if(_coinLayer == null) return;
        for (int i = 1; i <= 3; i++) {
            int resId = R.id.coin_1;
            if(i == 2){
                resId = R.id.coin_2;
            }
            if(i == 3){
                resId = R.id.coin_3;
            }
            _coinLayer.findViewById(resId).setVisibility(View.GONE);
        }
    }
}
