/*
 * Robolectric tests that drive ChasiService's wallpaper engine through the lifecycle and touch
 * callbacks a wallpaper host would send, then read back what reached the renderer. They read it
 * through the ShadowChasiService shadow, which records the path, surfaces, size, pause flag,
 * summed horizontal movement and event codes. setUp builds a fresh service for each test, and
 * startEngine creates and initialises an engine on it. Every engine from one service writes into
 * the same shadow, so a test with two engines sees their calls interleaved in one list.
 */
package com.prisanex.Spring3D;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import chasi.ShadowChasiService;

import com.prisanex.Spring3D.activity.DefaultActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChasiServiceTest
{
	private Application app;
	private ChasiService service;
	private ShadowChasiService renderer;

	@Before
	public void setUp()
	{
		// This is a static field, so it is assigned before setupService creates the service and is
		// shared by every ChasiService in the JVM.
		ChasiService.isMainLoop = false;
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.setupService(ChasiService.class);
		// The shadow is the object that receives the service's renderer calls, so tests assert on
		// its fields instead of on the service.
		renderer = Shadow.extract(service);
	}

	private WallpaperService.Engine startEngine()
	{
		WallpaperService.Engine engine = service.onCreateEngine();
		// onCreateEngine does not call onCreate, so it is called here with the engine's own
		// holder, as a host would; the data handoff checked at 86 depends on it.
		engine.onCreate(engine.getSurfaceHolder());
		return engine;
	}

	private void changePreferences()
	{
		// A new nanoTime value makes every commit an actual change, which SharedPreferences needs
		// before it notifies listeners. commit is synchronous, so any listener has run before the
		// next assert.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("changed", System.nanoTime()).commit();
	}

	private static MotionEvent touch(int action, long time, float x, float y)
	{
		// The down time and meta state are 0. Only the action, the event time and x/y matter to
		// the engine's touch handling.
		return MotionEvent.obtain(0, time, action, x, y, 0);
	}

	@Test
	public void wallpaperIsDeclaredToItsHost() throws Exception
	{
		PackageManager pm = app.getPackageManager();
		List<ResolveInfo> found = pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals(ChasiService.class.getName(), found.get(0).serviceInfo.name);
		// WallpaperInfo parses the service's wallpaper meta-data, which is why GET_META_DATA is
		// requested and the test declares throws Exception.
		WallpaperInfo info = new WallpaperInfo(app, found.get(0));
		assertEquals(DefaultActivity.class.getName(), info.getSettingsActivity());
		assertEquals(app.getString(R.string.author), info.loadAuthor(pm));
		assertEquals(app.getString(R.string.description), info.loadDescription(pm));
	}

	@Test
	public void engineStartHandsTheDataFolderAndAssetsToTheRenderer()
	{
		startEngine();
		assertEquals(app.getExternalFilesDir(null).getPath(), renderer.path);
		assertSame(app.getAssets(), renderer.assetManager);
	}

	@Test
	public void surfaceIsHandedOnResizedAndDropped()
	{
		WallpaperService.Engine engine = startEngine();
		Surface surface = engine.getSurfaceHolder().getSurface();
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		// The leading null means the renderer receives SetSurface(null) once before the real
		// surface.
		assertEquals(Arrays.asList(null, surface), renderer.surfaces);
		renderer.paused = true;
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 320, 480);
		assertEquals(320, renderer.width);
		assertEquals(480, renderer.height);
		assertFalse(renderer.paused);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertNull(renderer.surfaces.get(renderer.surfaces.size() - 1));
	}

	@Test
	public void visibilityOffsetsAndPreferencesPauseAndResume()
	{
		WallpaperService.Engine engine = startEngine();
		engine.onVisibilityChanged(false);
		assertTrue(renderer.paused);
		engine.onVisibilityChanged(true);
		assertFalse(renderer.paused);
		// While hidden, an offset change (116) and then a preference change (119) are each
		// expected to resume rendering.
		engine.onVisibilityChanged(false);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 100, 0);
		assertFalse(renderer.paused);
		engine.onVisibilityChanged(false);
		changePreferences();
		assertFalse(renderer.paused);

		// After onDestroy, a preference change must no longer resume rendering. paused stays true
		// from the visibility change at 122.
		engine.onVisibilityChanged(false);
		engine.onDestroy();
		changePreferences();
		assertTrue(renderer.paused);
	}

	@Test
	public void firstEngineReattachesItsSurfaceAfterTheSecondOnesIsDestroyed()
	{
		WallpaperService.Engine home = startEngine();
		WallpaperService.Engine preview = startEngine();
		home.onSurfaceCreated(home.getSurfaceHolder());
		preview.onSurfaceCreated(preview.getSurfaceHolder());
		// After this call the latest surface is null. Showing home again must hand its own surface
		// back to the renderer.
		preview.onSurfaceDestroyed(preview.getSurfaceHolder());
		home.onVisibilityChanged(true);
		assertSame(home.getSurfaceHolder().getSurface(), renderer.surfaces.get(renderer.surfaces.size() - 1));
	}

	@Test
	public void dragMovesTheScreenByPreviousMinusCurrentX()
	{
		WallpaperService.Engine engine = startEngine();
		// mWindowFlags is a private field of WallpaperService.Engine. FLAG_NOT_TOUCHABLE being
		// clear shows the engine accepts touches.
		int flags = ReflectionHelpers.getField(engine, "mWindowFlags");
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		// The first move only records x=100. Moving to 70 adds 100-70=30, and moving to 80 adds
		// 70-80=-10, for a total of 20.
		engine.onTouchEvent(touch(ACTION_MOVE, 1000, 100, 0));
		assertEquals(0f, renderer.moved, 0f);
		engine.onTouchEvent(touch(ACTION_MOVE, 1010, 70, 0));
		engine.onTouchEvent(touch(ACTION_MOVE, 1020, 80, 0));
		assertEquals(20f, renderer.moved, 0f);
		// After ACTION_UP there is no previous x, so the move to 10 starts a new drag and adds
		// nothing.
		engine.onTouchEvent(touch(ACTION_UP, 1030, 80, 0));
		engine.onTouchEvent(touch(ACTION_MOVE, 1040, 10, 0));
		assertEquals(20f, renderer.moved, 0f);
	}

	@Test
	public void doubleTapOpensSettingsAndSendsTheEvent()
	{
		WallpaperService.Engine engine = startEngine();
		engine.onTouchEvent(touch(ACTION_UP, 1000, 100, 100));
		engine.onTouchEvent(touch(ACTION_DOWN, 1300, 159, 180));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DefaultActivity.class.getName(), started.getComponent().getClassName());
		// The flags are exactly FLAG_ACTIVITY_NEW_TASK, which is required when a service rather
		// than an activity starts an activity.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
		// The double tap sends event code 2 to the renderer once.
		assertEquals(Arrays.asList(2), renderer.events);
	}

	@Test
	public void tapTooLateOrTooFarIsNoDoubleTap()
	{
		WallpaperService.Engine engine = startEngine();
		engine.onTouchEvent(touch(ACTION_UP, 1000, 100, 100));
		engine.onTouchEvent(touch(ACTION_DOWN, 1301, 100, 100));
		engine.onTouchEvent(touch(ACTION_UP, 2000, 100, 100));
		engine.onTouchEvent(touch(ACTION_DOWN, 2100, 160, 180));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(renderer.events.isEmpty());
	}
}
