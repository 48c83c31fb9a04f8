/*
 * Builds and shows the about box: it inflates the about layout, titles it with the app name and
 * installed version, fills its text view with HTML-formatted credits, and wires three image
 * buttons to AppInvites.openApp. Everything happens in one static call, so each call creates a
 * fresh view and a fresh dialog.
 */
package com.garravo.vhangeyourvoice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravo.common.util.text.HtmlFormatter;
import com.garravo.vhangeyourvoice.utils.AppInvites;

public class AboutDialog {

	public static void showAbout(final Activity activity){
		// A throwaway LinearLayout is passed as parent with attachToRoot false, so the root's
		// layout parameters resolve without the view being attached anywhere; the dialog adopts it
		// through setView.
		View messageView = LayoutInflater.from(activity).inflate(R.layout.about, new LinearLayout(activity), false);

		// Starts empty, so if the package lookup fails the title still reads as the app name
		// followed by " v" with nothing after it.
		String version = "";
		try {
			// Debug builds append "d", so a versionName of 3.2.9 is shown as 3.2.9d.
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName + (AppConfig.debug ? "d" : "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		AlertDialog dlg = new AlertDialog.Builder(activity)
	    		.setView(messageView)
	    		.setIcon(R.drawable.ic_launcher)
		        .setTitle(activity.getString(R.string.app_name) + " v" + version)
		        .setCancelable(true)
	    		.setPositiveButton(android.R.string.ok,
	    				new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        	dialog.dismiss();
					        }
					    })
	    		.create();
	    // Together with setCancelable(true), the box closes on back, on OK, or on a tap outside
	    // it.
	    dlg.setCanceledOnTouchOutside(true);

	    // The br and b tags are turned into styled text by HtmlFormatter just before the dialog is
	    // shown.
	    String credits = "";
        credits += "Developed by<br/>";
        credits += "<b>Sample Studio</b><br />";
        credits += "<br />";

        credits += "Design<br />";
        credits += "Graphics<br />";
        credits += "Programming<br />";
        credits += "<b>Alex Sample</b><br />";
        credits += "<br />";

        credits += "Special thanks to<br />";
        credits += "<b>Sam Example</b><br />";
        credits += "<br />";

        credits += "Powered by<br />";
        credits += "<b>FMOD Studio by Firelight Technologies</b><br />";
		
		if("google".equals("google")) {
            credits += "<br />";
            credits += "More games developed by Sample Studio:";

            // Each button hands the activity and a package id to AppInvites.openApp; the activity
            // parameter is final so these listeners can still reach it after showAbout returns.
            ImageButton button = (ImageButton) messageView.findViewById(R.id.baviuxButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppInvites.openApp(activity, "com.djpep.baviux");
                }
            });

            button = (ImageButton) messageView.findViewById(R.id.c4BaviuxButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppInvites.openApp(activity, "com.garravo.connect4baviux");
                }
            });

            button = (ImageButton) messageView.findViewById(R.id.juggleButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppInvites.openApp(activity, "com.garravo.doodlejuggle.free");
                }
            });
		}else
			messageView.findViewById(R.id.moreGamesLayout).setVisibility(View.GONE);

		((TextView) messageView.findViewById(R.id.text)).setText(HtmlFormatter.format(credits));
		
		dlg.show();
	}
}
