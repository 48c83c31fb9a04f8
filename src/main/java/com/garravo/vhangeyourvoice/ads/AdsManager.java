/*
 * Drives banner and interstitial ads. Static state is shared by every instance. initialize must
 * run first, since it sets the context and main-thread handler that later calls use. Each instance
 * owns one banner, placed in an AdSlot. The screen's lifecycle calls (onPause, onResume,
 * onConfigurationChanged, onActivityDestroy) show, hide, pause or recreate that banner. A single
 * interstitial is shared by all instances: refreshAds and onAdClosed preload it, and a failed load
 * schedules a retry. showInterstitialThen shows it at most once per three minutes and runs an
 * optional follow-up action either when the ad closes or at once.
 */
package com.garravo.vhangeyourvoice.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.garravo.vhangeyourvoice.AppConfig;
import com.garravo.vhangeyourvoice.R;
import com.garravo.vhangeyourvoice.utils.DialogHelper;

/**
 *
 *      AdsManager
 *
 */

@SuppressWarnings("all")
public class AdsManager
{
	/**
	 * Used to build interstitials and to read the current orientation in loadInterstitial.
	 */
	private static Context appContext;
	private static boolean adsEnabled;
	/**
	 * Set by onPause and onResume; while true, a failed interstitial load schedules no retry.
	 */
	private static boolean paused;
	private static String interstitialAdUnitId;
	/**
	 * Hash code of the activity passed to setActivityId; used in log lines and to tag a pending
	 * action.
	 */
	private static Integer activityId;

	private static Handler handler;
	/**
	 * 15000 ms in kidsMode, otherwise 1000 ms, between a failed interstitial load and the retry.
	 */
	public final static int RELOAD_DELAY_MS = AppConfig.kidsMode ? 1000 * 15 : 1000;
	/**
	 * A single shared instance, so that removeCallbacks can cancel any retry already posted.
	 */
	private static Runnable reloadRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			loadInterstitial();
		}
	};

	private static InterstitialAd interstitialAd;
	/**
	 * Follow-up action from showInterstitialThen, run by onAdClosed; pendingActivityId holds the
	 * activityId that was current when it was stored.
	 */
	private static Runnable pendingAction;
	private static Integer pendingActivityId;
	/**
	 * Time of the last shown interstitial in milliseconds; null means none has been shown yet.
	 */
	private static Long lastInterstitialTime;
	/**
	 * Orientation at the last interstitial load; a change forces a fresh ad in loadInterstitial.
	 */
	private static Integer lastOrientation;
	/**
	 * True from show() until onAdClosed; loadInterstitial requests nothing while it is set.
	 */
	private static boolean interstitialShowing;
	private static boolean familyMode;
	/**
	 *
	 *  Global initialization
	 *
	 */

	public static void initialize( Context context, boolean enable, String interstitialId, boolean familyModeEnabled )
	{
		// Resets every static field. A second call drops the current interstitial reference, the
		// pending action and the cooldown timer.
		MobileAds.initialize( context, context.getString( R.string.admob_app_id ) );
		appContext = context;
		adsEnabled = enable;
		paused = false;
		activityId = null;

		// Bound to the main looper, so retries posted from ad callbacks run on the UI thread.
		handler = new Handler( appContext.getMainLooper() );
		interstitialAdUnitId = interstitialId;
		interstitialAd = null;
		pendingAction = null;
		pendingActivityId = null;
		lastInterstitialTime = null;
		lastOrientation = null;
		interstitialShowing = false;
		familyMode = familyModeEnabled;
	}

	/**
	 * Builds the request used by the banner, the interstitial and NativeExpressWrapperAdapter.
	 * Family mode adds the families extra and child-directed tagging; debug builds also register
	 * the listed test devices.
	 */
	public static AdRequest buildAdRequest()
	{
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		if ( familyMode )
		{
			Bundle extras = new Bundle();
			extras.putBoolean( "is_designed_for_families", true );
			adRequestBuilder.addNetworkExtrasBundle( AdMobAdapter.class, extras );
			adRequestBuilder.tagForChildDirectedTreatment( true );
		}

		if ( AppConfig.debug )
		{
			adRequestBuilder.addTestDevice( "B3EEABB8EE11C2BE770B684D95219ECB" );
			adRequestBuilder.addTestDevice( "83D6921AACF3DA445932DD128618362E" );
			adRequestBuilder.addTestDevice( "08957B0F7CFC40031EA925D539DA27CE" );
			adRequestBuilder.addTestDevice( "C2ADD280D76488DE65FC57388600B159" );
			adRequestBuilder.addTestDevice( "68AEA575FDE249B69124F01743C75CBA" );
			adRequestBuilder.addTestDevice( "E60CFE1F893CB170031FDE5599F8F25B" );
			adRequestBuilder.addTestDevice( "1BA6673EF77C4AC711288551FFD49652" );
			adRequestBuilder.addTestDevice( "9E417E5016675AE0954589E2CCBA259F" );
		}

		return adRequestBuilder.build();
	}

	/**
	 *
	 *  Banner
	 *
	 */

	protected AdSlot bannerHolder;
	/**
	 * Current banner view; it is replaced by each inflateBanner call.
	 */
	protected AdView bannerView;
	/**
	 * Placeholder shown in the slot when the banner fails to load.
	 */
	protected View placeholderView;
	/**
	 * Per-screen switch, combined with adsEnabled in updateBannerState.
	 */
	protected boolean bannerEnabled = true;

	/**
	 * Inflates at once when a holder is given; passing null keeps the views already inflated.
	 */
	public void setBannerHolder( AdSlot holder )
	{
		bannerHolder = holder;
		if ( bannerHolder != null )
		{
			inflateBanner();
		}
	}

	/**
	 * Hides the placeholder when an ad loads and shows it when loading fails, so the slot is
	 * filled whenever no ad is available.
	 */
	protected AdListener bannerListener = new AdListener()
	{
		@Override
		public void onAdLoaded()
		{
			super.onAdLoaded();
			if ( AppConfig.debug )
			{
				Log.v( "VOICE_CHANGER", "AdmobAds -> Banner ad loaded " + activityId );
			}
			if ( placeholderView != null && placeholderView.getVisibility() != View.GONE )
			{
				placeholderView.setVisibility( View.GONE );
			}
		}

		@Override
		public void onAdFailedToLoad( int error )
		{
			super.onAdFailedToLoad( error );
			if ( AppConfig.debug )
			{
				Log.v( "VOICE_CHANGER", "AdmobAds -> Banner ad failed to load " + activityId );
			}
			if ( placeholderView != null && placeholderView.getVisibility() != View.VISIBLE )
			{
				placeholderView.setVisibility( View.VISIBLE );
			}
		}
	};

	/**
	 * Clears the container and adds a freshly inflated banner, and then the placeholder if one was
	 * set. Nothing happens when no holder is set.
	 */
	protected void inflateBanner()
	{
		if ( bannerHolder != null )
		{
			final Context context = bannerHolder.container.getContext();

			bannerHolder.container.removeAllViews();
			// The slot layout's root must be an AdView, or this cast throws ClassCastException.
			bannerView = ( AdView )LayoutInflater.from( context ).inflate( bannerHolder.layoutId, null );
			bannerView.setAdListener( bannerListener );
			bannerHolder.container.addView( bannerView );
			// A placeholderId of 0 means none was set. The placeholder starts hidden and is sized
			// to the full display width and the smart banner's height.
			if ( bannerHolder.placeholderId > 0 )
			{
				placeholderView = LayoutInflater.from( context ).inflate( bannerHolder.placeholderId, null );
				placeholderView.setVisibility( View.GONE );
				placeholderView.setOnClickListener( bannerHolder.placeholderClickListener );
				bannerHolder.container.addView( placeholderView, new ViewGroup.LayoutParams( DialogHelper.getDisplayMetrics( context ).widthPixels, AdSize.SMART_BANNER.getHeightInPixels( context ) ) );
			}
		}
	}

	public boolean isAdsEnabled()
	{
		return adsEnabled;
	}

	/**
	 * Stores the activity's hash code rather than a reference. onActivityDestroy matches against
	 * this value.
	 */
	public void setActivityId( Activity activity )
	{
		activityId = activity.hashCode();
	}

	/**
	 * Pausing also cancels any pending interstitial retry, and the paused flag stops failures from
	 * scheduling new ones.
	 */
	public void onPause()
	{
		paused = true;
		if ( bannerView != null )
		{
			bannerView.pause();
		}
		handler.removeCallbacks( reloadRunnable );
	}

	/**
	 * refreshAds shows or hides the banner for the current flags and preloads the interstitial.
	 */
	public void onResume()
	{
		paused = false;
		if ( bannerView != null )
		{
			bannerView.resume();
		}

		refreshAds();
	}

	/**
	 * The banner is destroyed and inflated again for the new configuration; refreshAds then
	 * re-applies the banner state and checks the interstitial.
	 */
	public void onConfigurationChanged( Configuration newConfig )
	{
		if ( AppConfig.debug )
		{
			Log.v( "VOICE_CHANGER", "AdmobAds -> onCofigurationChanged " + activityId );
		}
		if ( bannerView != null )
		{
			if ( AppConfig.debug )
			{
				Log.v( "VOICE_CHANGER", "AdmobAds -> Recreating banner... " + activityId );
			}
			// Reset the banner
			( ( ViewGroup )bannerView.getParent() ).removeView( bannerView );
			bannerView.destroy();
			inflateBanner();
		}

		refreshAds();
	}

	/**
	 * The pending action is dropped only when this activity stored it, matched by hash code, so a
	 * destroyed screen's action never runs on close.
	 */
	public void onActivityDestroy( Activity activity )
	{
		if ( bannerView != null )
		{
			bannerView.destroy();
		}

		if ( activity != null && pendingActivityId != null && activity.hashCode() == pendingActivityId.intValue() )
		{
			pendingAction = null;
			pendingActivityId = null;
		}
	}

	/**
	 * The new value applies at once, not at the next refresh.
	 */
	public void setBannerEnabled( boolean enabled )
	{
		bannerEnabled = enabled;
		updateBannerState();
	}

	public void refreshAds()
	{
		if ( AppConfig.debug )
		{
			Log.v( "VOICE_CHANGER", adsEnabled ? "AdmobAds -> Ads enabled " + activityId : "AdmobAds -> Ads disabled " + activityId );
		}

		// The banner follows both flags, and the interstitial is loaded only when ads are enabled.
		updateBannerState();
		preloadInterstitial();
	}

	private void updateBannerState()
	{
		if ( adsEnabled && bannerEnabled )
		{
			showBanner();
		}
		else
		{
			hideBanner();
		}
	}

	private void preloadInterstitial()
	{
		if ( adsEnabled )
		{
			loadInterstitial();
		}
	}

	/**
	 * The loading view is shown, and loadAd runs only when the banner was not already visible, so
	 * repeated calls while it is visible send no new request.
	 */
	private void showBanner()
	{
		if ( bannerHolder != null && bannerHolder.loadingView != null && bannerHolder.loadingView.getVisibility() != View.VISIBLE )
		{
			bannerHolder.loadingView.setVisibility( View.VISIBLE );
		}
		if ( bannerView != null && bannerView.getVisibility() != View.VISIBLE )
		{
			bannerView.setVisibility( View.VISIBLE );
			bannerView.loadAd( buildAdRequest() );
			if ( AppConfig.debug )
			{
				Log.v( "VOICE_CHANGER", "AdmobAds -> Loading banner ad... " + activityId );
			}
		}
	}

	/**
	 * Hides the loading view, the banner and the placeholder; nothing is destroyed, so showBanner
	 * can bring them back.
	 */
	private void hideBanner()
	{
		if ( bannerHolder != null && bannerHolder.loadingView != null && bannerHolder.loadingView.getVisibility() != View.GONE )
		{
			bannerHolder.loadingView.setVisibility( View.GONE );
		}

		if ( bannerView != null && bannerView.getVisibility() != View.GONE )
		{
			bannerView.setVisibility( View.GONE );
		}

		if ( placeholderView != null && placeholderView.getVisibility() != View.GONE )
		{
			placeholderView.setVisibility( View.GONE );
		}
	}

	/**
	 *
	 *  Ad flag
	 *
	 */

	public static void setAdsEnabled( boolean enabled )
	{
		// Only stores the flag. Banners and the interstitial change on the next refreshAds, load
		// or show call.
		adsEnabled = enabled;
	}

	/**
	 *
	 *  Interstitial
	 *
	 */

	private static AdListener interstitialListener = new AdListener()
	{
		@Override
		public void onAdLoaded()
		{
			super.onAdLoaded();
			if ( AppConfig.debug )
			{
				Log.v( "VOICE_CHANGER", "AdmobAds -> Interstitial ad loaded " + activityId );
			}
		}

		// On failure a single retry is queued after RELOAD_DELAY_MS, replacing any earlier one.
		// Outside kidsMode that is 1000 ms, and retries continue while loads keep failing.
		@Override
		public void onAdFailedToLoad( int error )
		{
			super.onAdFailedToLoad( error );
			if ( AppConfig.debug )
			{
				Log.v( "VOICE_CHANGER", "AdmobAds -> Interstitial ad failed to load " + activityId );
			}

			if ( adsEnabled && !paused )
			{
				handler.removeCallbacks( reloadRunnable );
				handler.postDelayed( reloadRunnable, RELOAD_DELAY_MS );
			}
		}

		@Override
		public void onAdClosed()
		{
			super.onAdClosed();
			if ( AppConfig.debug )
			{
				Log.v( "VOICE_CHANGER", "AdmobAds -> Interstitial ad closed " + activityId );
			}

			// The closed ad is cleared so that loadInterstitial builds a new one. The pending
			// action runs before the next load starts.
			interstitialAd = null;
			interstitialShowing = false;
			if ( pendingAction != null )
			{
				pendingAction.run();
				pendingAction = null;
				pendingActivityId = null;
			}

			loadInterstitial();
		}
	};

	/**
	 * Any queued retry is cancelled first, so a direct call and a scheduled one do not both load.
	 */
	private static void loadInterstitial()
	{
		handler.removeCallbacks( reloadRunnable );

		if ( adsEnabled && interstitialAdUnitId != null && !interstitialShowing )
		{
			int currentOrientation = appContext.getResources().getConfiguration().orientation;
			// A new ad is requested when the orientation differs from the last load, when none
			// exists, or when it is neither loaded nor loading. Otherwise the current one is kept.
			if ( lastOrientation == null || currentOrientation != lastOrientation || interstitialAd == null || ( !interstitialAd.isLoaded() && !interstitialAd.isLoading() ) )
			{
				if ( interstitialAd != null )
				{
					// Detaches the old ad's listener so its late callbacks no longer touch the
					// shared state.
					interstitialAd.setAdListener( null );
				}

				interstitialAd = new InterstitialAd( appContext );
				interstitialAd.setAdUnitId( interstitialAdUnitId );
				interstitialAd.setAdListener( interstitialListener );
				interstitialAd.loadAd( buildAdRequest() );

				lastOrientation = currentOrientation;
				if ( AppConfig.debug )
				{
					Log.v( "VOICE_CHANGER", "AdmobAds -> Loading interstitial ad (" + currentOrientation + ")... " + activityId );
				}
			}
		}
	}

	/**
	 * Same as showInterstitialThen with no follow-up action.
	 */
	public boolean showInterstitial()
	{
		return showInterstitialThen( null );
	}

	/**
	 * Returns true only when the ad is shown. In that case the action runs after the ad closes; in
	 * every other case (ads off, no unit id, not loaded, or too soon) it runs before returning.
	 */
	public boolean showInterstitialThen( Runnable pending )
	{
		if ( adsEnabled && interstitialAdUnitId != null )
		{
			if ( AppConfig.debug )
			{
				Log.v( "VOICE_CHANGER", "AdmobAds -> Trying to show interstitial ad... " + activityId );
			}
			if ( interstitialAd != null && interstitialAd.isLoaded() )
			{
				// The cooldown is 1000 * 60 * 3 = 180000 ms: an ad shown at time t blocks the next
				// until t + 180000.
				if ( lastInterstitialTime == null || System.currentTimeMillis() >= lastInterstitialTime + 1000 * 60 * 3 )
				{
					lastInterstitialTime = System.currentTimeMillis();
					interstitialAd.show();
					// The pending action is kept, together with the activity that asked, until the
					// listener's onAdClosed runs it. Recording the activity lets onActivityDestroy
					// drop it.
					pendingAction = pending;
					pendingActivityId = activityId;
					if ( AppConfig.debug )
					{
						Log.v( "VOICE_CHANGER", "AdmobAds -> Interstitial ad shown " + activityId );
					}

					interstitialShowing = true;
					return true;
				}
				else if ( AppConfig.debug )
				{
					Log.v( "VOICE_CHANGER", "AdmobAds -> It's too early to show an interstitial " + activityId );
				}
			}
			else if ( AppConfig.debug )
			{
				Log.v( "VOICE_CHANGER", "AdmobAds -> Interstitial ad not loaded " + activityId );
			}
		}

		if ( pending != null )
		{
			pending.run();
		}

		return false;
	}
}
