/*
 * Maps resource array ids to arrays of resource ids, loading each typed array once through the
 * context and caching it in a SparseArray. It also reads one styled attribute's resource id from a
 * view's attributes. getInstance builds a single instance lazily, using double-checked locking on
 * the volatile field.
 */
package app.style;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;

import app.ui.res.StyleableIds;

public class StyleResourceCache
{
	public abstract static class Config
	{
	}

	public interface Listener
	{
	}

	private static volatile StyleResourceCache instance;

	public static StyleResourceCache getInstance()
	{
		if (instance == null)
		{
			synchronized (StyleResourceCache.class)
			{
				if (instance == null)
				{
					instance = new StyleResourceCache();
				}
			}
		}
		return instance;
	}

	public static int getResourceId(
			Context context, 
			AttributeSet attrs, 
			int defStyle, 
			int defResource)
	{
		// The styled attribute falls back to defStyle and then defResource; when none of them sets
		// it, the result is 0.
		TypedArray a = context.obtainStyledAttributes(
				attrs, 
				StyleableIds.resourceAttrs, 
				defStyle, 
				defResource);

		int result = a.getResourceId(
				StyleableIds.resourceAttrsId, 
				0);

		// The TypedArray is recycled once the id has been read and before returning.
		a.recycle();
		return result;
	}

	private SparseArray arrayCache = new SparseArray();

	private int index;

	private Context context;

	public void addListener(Listener listener)
	{
	}

	public int getDefaultResourceId(int resourceArrayId)
	{
		// Uses the index field, which starts at 0, to pick an entry.
		return this.getResourceIdAt(
				resourceArrayId, 
				this.index);
	}

	public void removeListener(Listener listener)
	{
	}

	public int getResourceIdAt(
			int resourceArrayId, 
			int index)
	{
		int result = 0;
		int[] resourceIds = getCachedIds(resourceArrayId);
		if (resourceIds != null)
		{
			// index must be below the array length or this throws; 0 is returned when no ids could
			// be loaded.
			result = resourceIds[index];
		}
		return result;
	}

	// Resource ids of a typed array resource, loaded once and then cached
	private int[] getCachedIds(int resourceArrayId)
	{
		int[] resourceIds = null;
		if (this.arrayCache == null)
		{
			return resourceIds;
		}

		resourceIds = (int[]) this.arrayCache
				.get(resourceArrayId);
		if (resourceIds == null)
		{
			// If loading yields null, null is stored, so the next call tries to load again.
			resourceIds = loadResourceIds(this.context, resourceArrayId);
			this.arrayCache.put(
					resourceArrayId, 
					resourceIds);

		}
		return resourceIds;
	}

	private int[] loadResourceIds(Context context, int resourceArrayId)
	{
		if (context == null)
		{
			return null;
		}
		int[] result = null;
		TypedArray array = context.getResources()
				.obtainTypedArray(resourceArrayId);

		int length = array.length();
		result = new int[length];
		for (int i = 0; i < length; ++i)
		{
			// Entries that are not resources read as 0.
			result[i] = array.getResourceId(
					i, 
					0);

		}
		array.recycle();

		return result;
	}
}
