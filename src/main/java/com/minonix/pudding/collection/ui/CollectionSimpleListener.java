/*
 * Implements every OnCollectionListener callback as a no-op, so a caller can subclass it and
 * override only the events it needs; an instance used as is discards all results.
 */
package com.minonix.pudding.collection.ui;

import com.android.volley.VolleyError;
import com.minonix.pudding.collection.dao.PlayMusicCollection;
import com.minonix.pudding.model.CollectionAlbumRsp;
import com.minonix.pudding.model.CollectionPlayAddRsp;
import com.minonix.pudding.model.data.CollectionResourceReq;

import java.util.List;

public class CollectionSimpleListener implements CollectionPlayMusicModel.OnCollectionListener {

    /**
     * No state to set up.
     */
    public CollectionSimpleListener() {
    }

    @Override
    public void onSingleMusicList(List<PlayMusicCollection> list, int total) {
    }

    @Override
    public void onAlbumMusicList(List<PlayMusicCollection> list, int total) {
    }

    @Override
    public void onCollectionsError(VolleyError error) {
    }

    @Override
    public void onAddCollectionSuccess(List<CollectionResourceReq> resources,
            CollectionPlayAddRsp response) {
    }

    @Override
    public void onAddCollectionFailed(List<CollectionResourceReq> resources) {
    }

    /**
     * Must keep the interface's exact onDeleteCollectioSuccess spelling; renaming only one side
     * breaks the override.
     */
    @Override
    public void onDeleteCollectioSuccess(List<Integer> ids) {
    }

    @Override
    public void onDeleteCollectionFailed(List<Integer> ids) {
    }

    @Override
    public void onCollectionAlbumSuccess(CollectionAlbumRsp response) {
    }

    @Override
    public void onCollectionAlbumFailed(VolleyError error) {
    }
}
