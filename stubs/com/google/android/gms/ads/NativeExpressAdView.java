/*
 * Unlike the real view, nothing is fetched or drawn: setAdSize only sets a minimum height, and a
 * load reports connectivity as success or a network error.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ads SDK's NativeExpressAdView: a view that shows no ad and reports a load's
 * outcome through the listener.
 */
public class NativeExpressAdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener;
    private boolean loading;
    private boolean destroyed;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight(adSize.getHeightInPixels(getContext()));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (destroyed)
            return;
        loading = true;
        AdRequest.deliver(getContext(), new AdListener() {
            @Override
            public void onAdLoaded() {
                loading = false;
                if (listener != null && !destroyed)
                    listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                loading = false;
                if (listener != null && !destroyed)
                    listener.onAdFailedToLoad(error);
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
