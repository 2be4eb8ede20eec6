/*
 * Base holder for ad rows; it creates one ImageLoader from the item view's context, exposes it
 * through ImageLoaderOwner, and subclasses render their ads in bind.
 */
package ads

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import app.image.ImageLoaderOwner

abstract class AdViewHolder<AD : Any>(itemView: View) : RecyclerView.ViewHolder(itemView), ImageLoaderOwner {

    protected val adContext: ImageLoader = ImageLoader.from(itemView.context)

    override fun getImageLoader(): ImageLoader = adContext

    abstract fun bind(ad: AD)
}
