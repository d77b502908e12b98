/*
 * Stand-in for the native "chasi" renderer, which is not part of this project: a Robolectric
 * shadow of ChasiService whose methods take the place of its native ones and keep what they were
 * given, to be read back with Shadow.extract(service).
 */
package chasi;

import android.content.res.AssetManager;
import android.view.Surface;

import com.prisanex.Spring3D.ChasiService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

@Implements(ChasiService.class)
public class ShadowChasiService extends ShadowService
{
	public String path;
	public AssetManager assetManager;
	public final List<Surface> surfaces = new ArrayList<>();
	public int width, height;
	public Boolean paused;
	public float moved;
	public final List<Integer> events = new ArrayList<>();

	@Implementation
	protected void ExtractData(String strPath, AssetManager assetManager)
	{
		this.path = strPath;
		this.assetManager = assetManager;
	}

	@Implementation
	protected void SetSurface(Surface surface)
	{
		surfaces.add(surface);
	}

	@Implementation
	protected void SetSurfaceSize(int nWidth, int nHeight)
	{
		width = nWidth;
		height = nHeight;
	}

	@Implementation
	protected void SetPaused(boolean bPaused)
	{
		paused = bPaused;
	}

	@Implementation
	protected void MoveScreenX(float fMove)
	{
		moved += fMove;
	}

	@Implementation
	protected void SendEvent(int nEventCode)
	{
		events.add(nEventCode);
	}
}
