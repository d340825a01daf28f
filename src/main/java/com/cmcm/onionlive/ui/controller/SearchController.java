/*
 * Runs the user search screen: bindViews takes the views and attaches the result adapter, then
 * setListeners wires the text, click and key handlers, so bindViews must come first. A search from
 * the search button or the Enter key clears old results, hides the keyboard, shows the loading
 * view and asks UserSearchModel for the query. The model answers through searchListener, which
 * hides loading and either hands users to the adapter or shows the empty view. Editing the text
 * hides both status views and toggles the delete button.
 */
package com.cmcm.onionlive.ui.controller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.cloud.common.utils.NetworkUtils;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.adapter.SearchResultAdapter;
import com.cmcm.onionlive.ui.model.User;
import com.cmcm.onionlive.ui.model.UserSearchListener;
import com.cmcm.onionlive.ui.model.UserSearchModel;
import com.cmcm.onionlive.utils.UiUtils;

import java.util.List;

public class SearchController extends BaseController implements View.OnClickListener, View.OnKeyListener {
    ImageView deleteButton;
    TextView emptyView;
    View loadingView;
    EditText searchInput;

    private RecyclerView resultList;
    private RelativeLayout searchBar;
    private UserSearchModel searchModel;
    /**
     * A null result, or one arriving with no adapter, only hides the loading view; an empty list
     * shows the empty view, and otherwise the users are handed to the adapter.
     */
    private UserSearchListener searchListener = new UserSearchListener() {

        @Override
        public void onUsersLoaded(int status, List<User> result) {
            loadingView.setVisibility(View.GONE);
            if (result != null && resultAdapter != null) {
                if (result.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    resultAdapter.setUsers(result);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Field initializers run after the super constructor, so getActivity already returns the
     * activity here.
     */
    SearchResultAdapter resultAdapter = new SearchResultAdapter(getActivity());

    public SearchController(InteractionActivity interaction) {
        super(interaction);
        searchModel = new UserSearchModel(interaction);
    }

    public void bindViews(RelativeLayout bar, EditText input, RecyclerView list,
            ImageView deleteBtn, TextView emptyView, View loadingView) {
        searchBar = bar;
        searchInput = input;
        resultList = list;
        deleteButton = deleteBtn;
        this.emptyView = emptyView;
        this.loadingView = loadingView;
        resultList.setAdapter(resultAdapter);
        // Input starts empty, so the delete button starts hidden; the text watcher shows it once
        // something is typed.
        deleteButton.setVisibility(View.GONE);

        // 稍后再获取焦点并弹出键盘
        UiUtils.getMainHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                searchInput.requestFocus();
                showKeyboard();
            }
        }, 20);
    }

    public void setListeners() {
        searchModel.setListener(searchListener);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit makes earlier loading or no-result states stale, so both are hidden.
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);

                if (isInputEmpty()) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchBar.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        searchInput.setOnKeyListener(this);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, 0);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Clearing the text fires the watcher, which hides the delete button again; the
            // keyboard is reopened for new input.
            case R.id.seach_delete: {
                searchInput.setText("");
                showKeyboard();
                break;
            }
            // Only this path checks the network; the Enter key goes straight to performSearch.
            case R.id.seach_btn: {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showShortToast(getActivity(),
                            R.string.network_not_available);
                    return;
                }
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                performSearch();
                break;
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of an Enter press searches, so one press searches once.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            performSearch();
        }

        // Returning false leaves the key event unconsumed, so the EditText still handles it as
        // usual.
        return false;
    }

    /**
     * An empty query only shows a toast and starts no search.
     */
    private void performSearch() {
        if (isInputEmpty()) {
            ToastUtils.showShortToast(getActivity(), "搜索输入不能为空!");
        } else {
            // Old results are cleared before the query is sent so stale users are not shown while
            // loading.
            resultAdapter.clearUsers();
            hideKeyboard();
            loadingView.setVisibility(View.VISIBLE);
            startSearch();
        }
    }

    final boolean isInputEmpty() {
        return searchInput.getText().toString() == null ||
                searchInput.getText().toString().equals("");
    }

    /**
     * Sends the raw input text, untrimmed, so spaces are part of the query.
     */
    private void startSearch() {
        String search = searchInput.getText().toString();
        searchModel.search(search);
    }
}
