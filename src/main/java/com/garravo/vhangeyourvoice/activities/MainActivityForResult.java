/*
 * Declares a subclass of MainActivity that adds or overrides nothing.
 */
package com.garravo.vhangeyourvoice.activities;

public class MainActivityForResult extends MainActivity {
}
