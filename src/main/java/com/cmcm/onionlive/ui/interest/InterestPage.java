/*
 * Sub-page that shows a swipe-refreshable room list. initView inflates the layout, builds an
 * InterestListPresenter, looks up the list and refresh views, and hands them to the presenter.
 * Each lifecycle hook pairs the presenter with the ImageLoadManager instance for this activity.
 */
package com.cmcm.onionlive.ui.interest;

import android.support.v4.widget.SwipeRefreshLayout;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.interest.list.InterestListPresenter;
import com.cmcm.onionlive.ui.widget.MyRecycleView;
import com.cmcm.onionlive.utils.imageload.ImageLoadManager;

public class InterestPage extends BasePage{

    private InterestListPresenter presenter;
    private MyRecycleView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    public InterestPage(InteractionActivity activity) {
        super(activity);
    }

    @Override
    public void onResume() {
        ImageLoadManager.getInstance(activity).resume();
        if(presenter != null){
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        if(presenter != null){
            presenter.onPause();
        }
        // The pause order mirrors onResume: the presenter stops first and image loading stops
        // last.
        ImageLoadManager.getInstance(activity).pause();
    }

    @Override
    public void onDestroy() {
        if(presenter != null){
            presenter.onDestroy();
        }
        // The loader is released only after the presenter has been torn down.
        ImageLoadManager.getInstance(activity).release();
    }

    @Override
    public void initView() {
        inflateRoot(R.layout.interation_interest);
        // The order matters: findView needs the root inflated first, and setupList needs both the
        // presenter and the bound views.
        createPresenter();
        bindViews();
        setupList();
    }

    private void createPresenter(){
        presenter = new InterestListPresenter(activity);
    }
    private void bindViews(){
        recyclerView = (MyRecycleView)findView(R.id.listview);
        refreshLayout = (SwipeRefreshLayout)findView(R.id.srl_refresh);

    }
    private void setupList(){
        presenter.attachViews(recyclerView,refreshLayout);
    }

}
