/*
 * Two store addresses for this app: a market-scheme link first, then a web page address.
 */
package com.garravo.vhangeyourvoice;

public final class StoreLinks {
    public static final String[] urls = {
            "market://details?id=com.garravo.vhangeyourvoice"
            ,"http://play.google.com/store/apps/details?id=com.garravo.vhangeyourvoice"
    };
}
