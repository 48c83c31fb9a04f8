/*
 * Wraps a BaseAdapter and keeps its rows, except where an item implements AdUnitProvider with a
 * non-blank id; those rows get a native express ad view instead. Each distinct id, up to three,
 * gets its own view type and one prefetched ad view, loaded with a stagger. The wrapped adapter's
 * change events pass through this adapter's notify methods, which rebuild the prefetched views
 * when the set of ids may have changed.
 */
package com.garravo.vhangeyourvoice.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.garravo.vhangeyourvoice.AppConfig;

import java.util.ArrayList;

/**
 *
 *      NativeExpressWrapperAdapter
 *
 */

public class NativeExpressWrapperAdapter<T extends BaseAdapter> extends BaseAdapter
{
	/**
	 * Application context, so the ad views hold no reference to an activity.
	 */
	private Context context;
	private boolean verbose = true;
	private T wrappedAdapter;
	/**
	 * Distinct ad unit ids in first-seen order; an id's index is both its view-type offset and its
	 * key in preFetchedAdViews.
	 */
	private ArrayList<String> adUnitIds = new ArrayList<>();
	/**
	 * Keyed by index in adUnitIds.
	 */
	private SparseArray<NativeExpressAdView> preFetchedAdViews = new SparseArray<>();
	/**
	 * MATCH_PARENT is -1, which AdSize reads as full width; the height is 80 dp.
	 */
	private AdSize adSize = new AdSize( ViewGroup.LayoutParams.MATCH_PARENT, 80 );

	public NativeExpressWrapperAdapter( Context context, T wrapped )
	{
		this.context = context.getApplicationContext();
		this.wrappedAdapter = wrapped;
		// Forwarding through this adapter's own notify methods makes every wrapped change also
		// re-check the ad views.
		this.wrappedAdapter.registerDataSetObserver( new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated()
			{
				notifyDataSetInvalidated();
			}
		} );
		// Prefetches one view per id already present; this throws if the wrapped data has more
		// than three distinct ids.
		initAdViews( collectAdUnitIds() );
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		ArrayList<String> newAdUnitIds = collectAdUnitIds();
		// Views are rebuilt only when the ordered id list differs, so ordinary data changes keep
		// the loaded ads.
		if ( !sameAdUnitIds( newAdUnitIds, adUnitIds ) )
		{
			initAdViews( newAdUnitIds );
		}
	}

	@Override
	public void notifyDataSetInvalidated()
	{
		super.notifyDataSetInvalidated();
		ArrayList<String> newAdUnitIds = collectAdUnitIds();
		// Invalidation always rebuilds, whether or not the ids changed.
		initAdViews( newAdUnitIds );
	}

	/**
	 * Compares in order: [A, B] against [B, A] gives false, and two empty lists give true.
	 */
	private boolean sameAdUnitIds( ArrayList<String> first, ArrayList<String> second )
	{
		boolean same = false;
		if ( first.size() == second.size() )
		{
			same = true;
			for ( int it = 0; it < first.size(); it++ )
			{
				same = first.get( it ).equals( second.get( it ) );
				if ( !same )
				{
					break;
				}
			}
		}
		return same;
	}

	public void onConfigurationChanged( Configuration newConfig, ListView listView )
	{
		if ( AppConfig.debug && verbose )
		{
			Log.v( "VOICE_CHANGER", "AdMobNativeExpressWrapperAdapter -> " + "onConfigurationChanged" );
		}
		initAdViews( collectAdUnitIds() );
		// Setting the adapter again makes the list drop recycled rows that hold the destroyed ad
		// views.
		listView.setAdapter( this );
	}

	/**
	 * Scans every position and keeps the first occurrence of each id: rows with A, none, B, A give
	 * [A, B].
	 */
	private ArrayList<String> collectAdUnitIds()
	{
		ArrayList<String> tmpAdUnitIds = new ArrayList<>();
		for ( int it = 0, count = getCount(); it < count; it++ )
		{
			String adUnitId = getAdUnitId( it );
			if ( adUnitId != null && !tmpAdUnitIds.contains( adUnitId ) )
			{
				tmpAdUnitIds.add( adUnitId );
			}
		}
		return tmpAdUnitIds;
	}

	private void initAdViews( ArrayList<String> adUnitIdsList )
	{
		// The limit matches the three extra view types that getViewTypeCount reserves for ads.
		if ( adUnitIdsList.size() > 3 )
		{
			throw new IllegalArgumentException( "AdMobNativeExpressWrapperAdapter.initialize called with adUnitsIds.size() > 3" );
		}
		adUnitIds = adUnitIdsList;
		// Each old view is destroyed and removed. Walking backwards keeps removals from shifting
		// keys still to visit.
		for ( int it = preFetchedAdViews.size() - 1; it >= 0; --it )
		{
			int adUnitId = preFetchedAdViews.keyAt( it );
			NativeExpressAdView nativeExpressAdView = preFetchedAdViews.get( adUnitId );
			nativeExpressAdView.destroy();
			preFetchedAdViews.remove( adUnitId );
		}
		for ( int index = 0; index < adUnitIdsList.size(); index++ )
		{
			final NativeExpressAdView adView = createAdView( adUnitIdsList.get( index ) );
			adView.setAdListener( new AdListener()
			{
				@Override
				public void onAdLoaded()
				{
					super.onAdLoaded();
					// Marks the view as loaded for wasAdLoaded.
					adView.setTag( true );
				}
			} );
			Handler handler = new Handler( context.getMainLooper() );
			handler.postDelayed( new Runnable()
			{
				@Override
				public void run()
				{
					loadAdIfNeeded( adView );
				}
			}, 2000 * preFetchedAdViews.size() );
			preFetchedAdViews.put( index, adView );
		}
		if ( AppConfig.debug && verbose )
		{
			Log.v( "VOICE_CHANGER", "AdMobNativeExpressWrapperAdapter -> " + "initialized: " + adUnitIdsList.size() );
		}
	}

	/**
	 * Returns null for items that are not AdUnitProvider and for null or blank ids, such as "  ".
	 */
	private String getAdUnitId( int position )
	{
		Object item = getItem( position );

		String adUnit = null;
		if ( item instanceof AdUnitProvider )
		{
			adUnit = ( ( AdUnitProvider )item ).getAdUnitId();
		}
		if ( adUnit == null || adUnit.trim().length() == 0 )
		{
			return null;
		}
		return adUnit;
	}

	private NativeExpressAdView createAdView( String adUnit )
	{
		NativeExpressAdView adView = new NativeExpressAdView( context );
		adView.setAdSize( adSize );
		adView.setAdUnitId( adUnit );
		adView.setLayoutParams( new AbsListView.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
		return adView;
	}

	public T getWrappedAdapter()
	{
		return wrappedAdapter;
	}

	@Override
	public int getCount()
	{
		return wrappedAdapter.getCount();
	}

	@Override
	public Object getItem( int position )
	{
		return wrappedAdapter.getItem( position );
	}

	@Override
	public long getItemId( int position )
	{
		// Uses the position rather than the wrapped adapter's ids.
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		// Wrapped types come first, then three slots for ad ids.
		return 3 + wrappedAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType( int position )
	{
		String adUnitId = getAdUnitId( position );
		if ( adUnitId != null )
		{
			// With a wrapped count of 2, ids at index 0, 1 and 2 get types 2, 3 and 4.
			return wrappedAdapter.getViewTypeCount() + adUnitIds.indexOf( adUnitId );
		}
		return wrappedAdapter.getItemViewType( position );
	}

	@Override
	public View getView( int position, View listItemView, ViewGroup viewGroup )
	{
		View adView;

		final int viewType = getItemViewType( position );
		// Rows where the computed type matches the wrapped type are ordinary rows; ad types start
		// above the wrapped range, so they never match.
		if ( viewType == wrappedAdapter.getItemViewType( position ) )
		{
			adView = wrappedAdapter.getView( position, listItemView, viewGroup );
		}
		else
		{
			final int adViewIndex = adUnitIds.indexOf( getAdUnitId( position ) );
			// The prefetched view serves one row at a time: while it shows in another row, this
			// row gets a view of its own.
			if ( preFetchedAdViews.get( adViewIndex ) != null && preFetchedAdViews.get( adViewIndex ).getParent() == null )
			{
				adView = preFetchedAdViews.get( adViewIndex );
				if ( AppConfig.debug && verbose )
				{
					Log.v( "VOICE_CHANGER", "AdMobNativeExpressWrapperAdapter -> " + "getView(" + viewType + ")" + " -> " + "mPreFetchedAdViews(" + adViewIndex + ")" + ( adView == null ? " NULL!" : "" ) );
				}
			}
			else
			{
				adView = createAdView( getAdUnitId( position ) );
				// Cached under its index only when no prefetched view exists for this id yet.
				if ( preFetchedAdViews.get( adViewIndex ) == null )
				{
					preFetchedAdViews.put( adViewIndex, ( NativeExpressAdView )adView );
				}
				if ( AppConfig.debug && verbose )
				{
					Log.v( "VOICE_CHANGER", "AdMobNativeExpressWrapperAdapter -> " + "getView(" + viewType + ")" + " -> " + "createNativeExpressAdView" );
				}
			}
			// Runs for both prefetched and new views; a view already loading or tagged as loaded
			// is left alone.
			loadAdIfNeeded( ( NativeExpressAdView )adView );
		}

		return adView;
	}

	private boolean wasAdLoaded( NativeExpressAdView adView )
	{
		// Only the listener set in initAdViews writes this tag; for any other view the result is
		// false.
		return( adView.getTag() instanceof Boolean && ( ( Boolean )adView.getTag() ).booleanValue() );
	}

	private void loadAdIfNeeded( NativeExpressAdView adView )
	{
		// Skips loading when the view is loading or is tagged as loaded.
		if ( !adView.isLoading() && !wasAdLoaded( adView ) )
		{
			if ( AppConfig.debug && verbose )
			{
				Log.v( "VOICE_CHANGER", "AdMobNativeExpressWrapperAdapter -> " + "adView.loadAd()" );
			}
			adView.loadAd( AdsManager.buildAdRequest() );
		}
	}
}
