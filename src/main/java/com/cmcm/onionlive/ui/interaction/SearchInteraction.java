/*
 * Hosts the search page by wiring its views to a SearchController. onCreate sets the layout, and
 * initViews finds the search button, input, delete button, result list, empty tip and loading
 * view. It gives the result list a linear layout and the default item animator, then binds all of
 * these views to a new controller. initController then has the controller set its listeners,
 * leaving only the back button to this class. Both ways of leaving, the back button and onDestroy,
 * ask the controller to hide the keyboard.
 */
package com.cmcm.onionlive.ui.interaction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.controller.SearchController;

public class SearchInteraction extends BaseInteraction implements View.OnClickListener {
    /**
     * 搜索页面入口
     */
    public static void start(InteractionActivity activity) {
        Intent intent = new Intent();
        activity.startInteraction(SearchInteraction.class, intent, null);
    }

    private SearchController controller;
    private RelativeLayout searchBack;
    private RelativeLayout searchButton;
    private EditText keyInput;
    private RecyclerView resultList;
    private ImageView deleteButton;
    private View loadingView;
    private TextView emptyTips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.search_activity);
        initViews();
        initController();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard before the base teardown, as the back path also does.
        controller.hideKeyboard();
        super.onDestroy();
    }

    private void initViews() {
        searchBack = (RelativeLayout) findView(R.id.search_back);
        searchButton = (RelativeLayout) findView(R.id.seach_btn);
        keyInput = (EditText) findView(R.id.search_key_value);
        resultList = (RecyclerView) findView(R.id.search_result_list);
        deleteButton = (ImageView) findView(R.id.seach_delete);
        emptyTips = (TextView) findView(R.id.search_result_empty_tips);
        loadingView = findView(R.id.layout_loading);

        // Tells the RecyclerView that adapter changes never alter its own size, so it can skip a
        // full relayout for them.
        resultList.setHasFixedSize(true);
        resultList.setLayoutManager(new LinearLayoutManager(activity));
        resultList.setItemAnimator(new DefaultItemAnimator());

        // The controller receives the views here; initController then sets its listeners, so it
        // must run after this method.
        controller = new SearchController(activity);
        controller.bindViews(searchButton, keyInput, resultList, deleteButton, emptyTips,
                loadingView);
    }

    private void initController() {
        controller.setListeners();
        // Only the back button is handled by this class.
        searchBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Other ids fall to default and do nothing here.
        switch(view.getId()) {
            case R.id.search_back:
                goBack();
                break;
            default:
                break;
        }
    }

    private void goBack() {
        // Hides the keyboard first, then pops this page off the activity's stack.
        controller.hideKeyboard();
        activity.pop();
    }
}
