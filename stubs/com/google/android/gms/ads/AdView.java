/*
 * Unlike the real banner, nothing is fetched or drawn: loadAd only reports a connected device as
 * loaded and an offline one as a network error.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ads SDK's banner AdView, inflated from a layout. It shows no ad; a load
 * reports its outcome through the listener.
 */
public class AdView extends FrameLayout {
    private AdListener listener;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (destroyed || paused)
            return;
        AdRequest.deliver(getContext(), new AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null && !destroyed)
                    listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                if (listener != null && !destroyed)
                    listener.onAdFailedToLoad(error);
            }
        });
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
