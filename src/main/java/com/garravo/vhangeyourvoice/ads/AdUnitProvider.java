/*
 * Supplies the ad unit id that a list item should show.
 */
package com.garravo.vhangeyourvoice.ads;

/**
 *
 *      AdUnitProvider
 *
 */

public interface AdUnitProvider
{
	String getAdUnitId();
}
