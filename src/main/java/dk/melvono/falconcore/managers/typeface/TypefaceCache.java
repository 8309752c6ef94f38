/*
 * Loads font resources by id through ResourcesCompat and memoizes each Typeface, locking on the
 * array so concurrent callers share one instance per id.
 */
package dk.melvono.falconcore.managers.typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

import androidx.core.content.res.ResourcesCompat;

public class TypefaceCache {
    private final SparseArray<Typeface> mCache;
    private final Context mContext;

    public TypefaceCache(final Context context) {
        mCache = new SparseArray<>();
        mContext = context;
    }

    public Typeface get(final int id) {
        synchronized (mCache) {
            Typeface typeface = mCache.get(id);
            if (typeface == null) {
                typeface = ResourcesCompat.getFont(mContext, id);
                // A null load is not stored, so the next call for that id tries the load again.
                if (typeface != null) {
                    mCache.put(id, typeface);
                }
            }

            return typeface;
        }
    }
}
