/*
 * Base for Glide modules; registerComponents adds nothing to the registry unless a subclass
 * overrides it.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class BaseGlideModule {
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
