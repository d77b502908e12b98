/*
 * Shows the wallpaper's settings screen, built from the preferences XML resource, which the
 * wallpaper engine opens on a double tap. A button added as the list's footer opens a store page
 * through an ACTION_VIEW intent, leaving it to whatever app handles that link.
 */
package com.prisanex.Spring3D.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.prisanex.Spring3D.R;

public final class DefaultActivity extends PreferenceActivity 
{
	private static final String TAG = "Chasi Activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// The preference list view is fetched after the preferences are added, and the footer
		// button is then attached to it.
		ListView v = getListView();

		Button btn = new Button(this);
        btn.setText("3D Clock Live wallpaper!");

        btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.prisanex.ClockWallpaperSpring"));
                	startActivity(browserIntent);
                }
        });

		v.addFooterView(btn);
	}

	@Override
	protected void onDestroy() 
	{
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}
}
