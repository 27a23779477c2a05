package com.bridania.master.discover;

import com.bridania.master.modelcore.Model;

/**
 * A model that Discover shows as a tile: its title over its image. The model type and id tell
 * which screen a tap opens.
 */
public interface DiscoverModel {

    long getId();

    Model.ModelType getModelType();

    String getDiscoverTitle();

    /**
     * The tile's image, or null for the placeholder.
     */
    String getDiscoverImageUrl();
}
