package app.image;

/** A screen or view holder that keeps the {@link ImageLoader} its pictures are loaded through. */
public interface ImageLoaderOwner {

    ImageLoader getImageLoader();
}
