/*
 * Runs the collection requests for songs and albums through ApiHelper and reads the local
 * collection store, reporting results through the one OnCollectionListener given to the
 * constructor. Listing requests carry a type and a page, and the server entries come back as
 * PlayMusicCollection lists tagged "leaf" for singles or "tag" for albums. uploadOldData reads
 * those same two tags back from locally stored records and resends them through addCollection. Add
 * and delete pass the request ids back to the listener on both success and failure, and show a
 * toast either way. Each callback checks the listener for null, so with no listener, results are
 * dropped.
 */
package com.minonix.pudding.collection.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.collection.dao.CollectionPlayMusicManager;
import com.minonix.pudding.collection.dao.PlayMusicCollection;
import com.minonix.pudding.model.CollectionAlbumReq;
import com.minonix.pudding.model.CollectionAlbumRsp;
import com.minonix.pudding.model.CollectionListReq;
import com.minonix.pudding.model.CollectionListResp;
import com.minonix.pudding.model.CollectionPlayAddRsp;
import com.minonix.pudding.model.CollectionResponse;
import com.minonix.pudding.model.data.CollectionAdd;
import com.minonix.pudding.model.data.CollectionDeleteReq;
import com.minonix.pudding.model.data.CollectionResourceReq;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.Toaster;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionPlayMusicModel {
    /**
     * Type values sent in CollectionListReq; getCollectionList's switch also picks the callback by
     * them, so any other type sends a request whose result is never reported.
     */
    public static final int TYPE_SINGLE = 1;// 单曲
    public static final int TYPE_ALBUM = 2;

    /**
     * May be null; every listener call below is guarded by a null check.
     */
    private OnCollectionListener listener;

    public CollectionPlayMusicModel(OnCollectionListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the decimal string of id in the first map of the response list, e.g. id 42 with
     * list [{"42": 7}] gives 7. Returns 0 when rsp, its data or the list is null or empty, or the
     * key is absent. Maps after the first are not consulted.
     */
    public static int getCollectionFromAddCollectionRsp(int id, CollectionPlayAddRsp rsp) {
        int res = 0;
        if (rsp != null) {
            CollectionPlayAddRsp.CollectionPlayAddRspData data = rsp.getData();
            if (data != null) {
                List<Map<String, Integer>> list = data.getList();
                if (list != null && !list.isEmpty()) {
                    Map<String, Integer> map = list.get(0);
                    String tmpId = String.valueOf(id);
                    if (map.containsKey(tmpId)) {
                        res = map.get(tmpId);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Delegates to getCollectionList; the page arrives later through onSingleMusicList.
     */
    public void loadSingleMusic(final int page) {
        getCollectionList(TYPE_SINGLE, page);
    }

    public void loadAlbumMusic(final int page) {
        getCollectionList(TYPE_ALBUM, page);
    }

    /**
     * Reads singles from the local store and reports them before returning, with the list size as
     * total since no server count exists here.
     */
    public void loadSingleMusicLocal() {
        List<PlayMusicCollection> list = CollectionPlayMusicManager.getInstance(
                GlobalApplication.mApp).getSingleMusics();
        notifySingleMusic(list, list.size());
    }

    public void loadAlbumMusicLocal() {
        List<PlayMusicCollection> list = CollectionPlayMusicManager.getInstance(
                GlobalApplication.mApp).getAlbumMusics();
        notifyAlbumMusic(list, list.size());
    }

    /**
     * type and page are final so the anonymous listeners can capture them. A null response or null
     * data triggers no callback at all, so the listener gets neither a list nor an error in that
     * case.
     */
    public void getCollectionList(final int type, final int page) {
        CollectionListReq req = new CollectionListReq();
        req.setType(type);
        req.setPage(page);
        ApiHelper.getInstance().getCollectionList(req, "CollectionModel",
                new Response.Listener<CollectionListResp>() {
                    @Override
                    public void onResponse(CollectionListResp response) {
                        handleCollectionList(response);
                    }

                    public void handleCollectionList(CollectionListResp response) {
                        if (response != null && response.getData() != null) {
                            // The captured request type, not anything in the response, decides
                            // whether the singles or the albums callback fires; total is the
                            // server's count, which may exceed the size of this page.
                            switch (type) {
                            case TYPE_SINGLE:
                                notifySingleMusic(
                                        buildCollections(
                                                "leaf",
                                                response.getData().getList()),
                                        response.getData().getCount());
                                break;
                            case TYPE_ALBUM:
                                notifyAlbumMusic(
                                        buildCollections("tag", response
                                                .getData().getList()), response.getData()
                                                .getCount());
                                break;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onCollectionsError(error);
                        }
                    }
                });
    }

    /**
     * Wraps each server entry and stamps it with act; a null list yields an empty list, so
     * listeners never receive null from this path.
     */
    private List<PlayMusicCollection> buildCollections(String act, List<CollectionResponse> list) {
        List<PlayMusicCollection> result = new ArrayList<>();
        if (list != null) {
            for (CollectionResponse collection : list) {
                PlayMusicCollection playMusicCollection = new PlayMusicCollection(collection);
                playMusicCollection.setAct(act);
                result.add(playMusicCollection);
            }
        }
        return result;
    }

    /**
     * The same resources list is passed back on success and failure so the caller can tell which
     * items the outcome concerns. Any parsed response counts as success here; its contents are
     * only interpreted by the listener, for example through getCollectionFromAddCollectionRsp.
     */
    public void addCollection(final ArrayList<CollectionResourceReq> resources) {
        CollectionAdd req = new CollectionAdd();
        req.setIds(resources);
        ApiHelper.getInstance().collectionAdd(req, "CollectionModel",
                new Response.Listener<CollectionPlayAddRsp>() {
                    @Override
                    public void onResponse(CollectionPlayAddRsp response) {
                        handleAddResponse(response);
                    }

                    public void handleAddResponse(CollectionPlayAddRsp response) {
                        if (listener != null) {
                            listener.onAddCollectionSuccess(resources, response);
                        }
                        // The toast is shown whether or not a listener is set.
                        Toaster.show(GlobalApplication.mApp
                                .getString(R.string.collection_success));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onAddCollectionFailed(resources);
                        }
                        Toaster.show(GlobalApplication.mApp
                                .getString(R.string.collection_add_failed));
                    }
                });
    }

    /**
     * Same shape as addCollection: the response body is ignored, ids are echoed to the listener,
     * and a toast reports the outcome.
     */
    public void deleteCollection(final ArrayList<Integer> ids) {
        CollectionDeleteReq req = new CollectionDeleteReq();
        req.setIds(ids);
        ApiHelper.getInstance().collectionDelete(req, "CollectionModel",
                new Response.Listener<JuanRspData>() {
                    @Override
                    public void onResponse(JuanRspData response) {
                        handleDeleteResponse(response);
                    }

                    public void handleDeleteResponse(JuanRspData response) {
                        if (listener != null) {
                            listener.onDeleteCollectioSuccess(ids);
                        }
                        Toaster.show(GlobalApplication.mApp
                                .getString(R.string.collection_canceled_success));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onDeleteCollectionFailed(ids);
                        }
                        Toaster.show(GlobalApplication.mApp
                                .getString(R.string.collection_canceled_failed));
                    }
                });
    }

    /**
     * Merges locally stored old singles and albums into one list and sends them all in a single
     * add request.
     */
    public void uploadOldData() {
        CollectionPlayMusicManager manager = CollectionPlayMusicManager
                .getInstance(GlobalApplication.mApp);
        List<PlayMusicCollection> olds = manager.getSingleMusicsOlds();
        olds.addAll(manager.getAlbumMusicsOlds());

        ArrayList<CollectionResourceReq> ids = new ArrayList<>();
        CollectionResourceReq req = null;
        // The act tag decides the request shape: "leaf" records send pid and id, while "tag"
        // records send their id with 0 as the second value.
        for (PlayMusicCollection m : olds) {
            if (m.getAct().equals("leaf")) {
                req = new CollectionResourceReq(m.getPid(), m.getId());
            } else if (m.getAct().equals("tag")) {
                req = new CollectionResourceReq(m.getId(), 0);
            }
            ids.add(req);
        }
        // Skips the request, and with it the success or failure toast, when there is nothing to
        // upload.
        if (!ids.isEmpty()) {
            addCollection(ids);
        }
    }

    /**
     * Requests collection data for one catId and hands the response to the listener unchanged; no
     * toast is shown here.
     */
    public void getAlbumCollection(int catId) {
        CollectionAlbumReq req = new CollectionAlbumReq();
        req.setCatid(catId);
        ApiHelper.getInstance().getCollectionAlbum(req, "CollectionModel",
                new Response.Listener<CollectionAlbumRsp>() {
                    @Override
                    public void onResponse(CollectionAlbumRsp response) {
                        handleAlbumResponse(response);
                    }

                    public void handleAlbumResponse(CollectionAlbumRsp response) {
                        if (listener != null) {
                            listener.onCollectionAlbumSuccess(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onCollectionAlbumFailed(error);
                        }
                    }
                });
    }

    /**
     * Single place for the null check shared by the remote and local single-song paths.
     */
    private void notifySingleMusic(List<PlayMusicCollection> list, int total) {
        if (listener != null) {
            listener.onSingleMusicList(list, total);
        }
    }

    private void notifyAlbumMusic(List<PlayMusicCollection> list, int total) {
        if (listener != null) {
            listener.onAlbumMusicList(list, total);
        }
    }

    /**
     * Callers that need only a few of these events can extend CollectionSimpleListener instead.
     */
    public interface OnCollectionListener {
        void onSingleMusicList(List<PlayMusicCollection> list, int total);

        void onAlbumMusicList(List<PlayMusicCollection> list, int total);

        void onCollectionsError(VolleyError error);

        void onAddCollectionSuccess(List<CollectionResourceReq> resources,
                CollectionPlayAddRsp response);

        void onAddCollectionFailed(List<CollectionResourceReq> resources);

        void onDeleteCollectioSuccess(List<Integer> ids);

        void onDeleteCollectionFailed(List<Integer> ids);

        void onCollectionAlbumSuccess(CollectionAlbumRsp response);

        void onCollectionAlbumFailed(VolleyError error);
    }
}
