/*
 * Builds DefaultActivity through its full lifecycle and checks that it shows a preference screen
 * whose list has exactly one footer. That footer is a button with a fixed label, and clicking it
 * starts an ACTION_VIEW intent for a Play Store page.
 */
package com.prisanex.Spring3D.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultActivityTest
{
	@Test
	public void settingsShowPreferencesAndFooterButtonOpensStorePage()
	{
		DefaultActivity activity = Robolectric.buildActivity(DefaultActivity.class).setup().get();
		assertNotNull(activity.getPreferenceScreen());
		// ListView wraps its adapter in a HeaderViewListAdapter only when headers or footers were
		// added, so this cast also checks that the footer exists.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) activity.getListView().getAdapter();
		assertEquals(1, adapter.getFootersCount());
		Button button = (Button) adapter.getView(0, null, null);
		assertEquals("3D Clock Live wallpaper!", button.getText().toString());
		button.performClick();
		// The click's startActivity is recorded by the activity's shadow and not actually
		// launched.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.prisanex.ClockWallpaperSpring", started.getDataString());
	}
}
