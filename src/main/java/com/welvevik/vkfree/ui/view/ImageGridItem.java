package com.welvevik.vkfree.ui.view;

/** A cell of a {@link CustomImagesLayout}: what it shows (its type) and the kind of data behind it, which set how it is laid out. */
public interface ImageGridItem {

    int getType();

    int getDataType();
}
