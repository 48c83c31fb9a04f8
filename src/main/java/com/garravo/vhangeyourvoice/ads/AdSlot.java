/*
 * Describes one banner slot: the layout inflated for the ad view, the container it goes into, and
 * a loading view. setPlaceholder adds an optional clickable placeholder drawable, where 0 means
 * none.
 */
package com.garravo.vhangeyourvoice.ads;

import android.view.View;
import android.view.ViewGroup;

/**
 *
 *      AdSlot
 *
 */

public class AdSlot
{
	protected int layoutId;
	protected ViewGroup container;
	protected View loadingView;
	protected View.OnClickListener placeholderClickListener;
	protected int placeholderId;

	public AdSlot( int layout, ViewGroup holder, View loading )
	{
		layoutId = layout;
		container = holder;
		loadingView = loading;
		placeholderId = 0;
		placeholderClickListener = null;
	}

	public void setPlaceholder( int drawableId, View.OnClickListener listener )
	{
		placeholderId = drawableId;
		placeholderClickListener = listener;
	}
}
