package ads

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import app.image.ImageLoaderOwner

abstract class AdViewHolder<AD : Any>(itemView: View) : RecyclerView.ViewHolder(itemView), ImageLoaderOwner {

    override val adContext = ImageLoader.from(itemView.context)

    abstract fun bind(ad: AD)
}
