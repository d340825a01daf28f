/*
 * Passes MainPageModel's PageDataListener callbacks on to InterestListPresenter. Merged rooms go
 * to onMoreDataLoaded and loaded rooms go to onDataRefreshed. Both calls go through a weak
 * reference and are skipped once it is cleared.
 */
package com.cmcm.onionlive.ui.interest.list;

import com.cmcm.onionlive.ui.model.PageDataListener;
import com.cmcm.onionlive.ui.model.RoomListItem;

import java.lang.ref.WeakReference;
import java.util.List;

class DataCallbackAdapter  implements PageDataListener {

    final InterestListPresenter presenter;
    private WeakReference<InterestListPresenter> presenterRef;

    public DataCallbackAdapter(InterestListPresenter presenter,InterestListPresenter ref) {
        this.presenter = presenter;
        presenterRef = new WeakReference<InterestListPresenter>(ref);
    }
    @Override
    public void onRoomsMerged(int mode,List<RoomListItem> dataList, List<RoomListItem> roomList) {
        // The mode argument is dropped and only the lists are passed on; the presenter then posts
        // the work to the main thread.
        if(presenterRef != null && presenterRef.get() != null){
            presenterRef.get().onMoreDataLoaded(dataList,roomList);
        }

    }

    @Override
    public void onRoomsLoaded(int mode,List<RoomListItem> roomList) {
        if(presenterRef != null && presenterRef.get() != null){
            presenterRef.get().onDataRefreshed(roomList);
        }
    }
}
