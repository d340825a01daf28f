/*
 * Shows a web page in a WebView with a share button in the title bar, a retry screen for load
 * errors, and a JavaScript bridge the page uses to open rooms and videos or to close this screen.
 * start packs the url, title and share text into the intent, and onCreate reads them, stamps the
 * url with the current time and loads it with a from marker added. The page can report a jump to a
 * sub page; after that, back restores the first title and reloads the first url instead of
 * leaving. Sharing either copies the url or hands it to a WeChat task.
 */
package com.cmcm.onionlive.ui.interaction;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.cloud.common.utils.NetworkUtils;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.login.sdk.kbackup.ui.loading.LoadingView;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.activity.TitleBarConfig;
import com.cmcm.onionlive.ui.controller.MeController;
import com.cmcm.onionlive.ui.share.ShareAppListModel;
import com.cmcm.onionlive.ui.widget.OnAppSelectedListener;
import com.cmcm.onionlive.ui.widget.ShareAppsPopupWindow;
import com.cmcm.onionlive.utils.CustomAsyncTask;
import com.cmcm.onionlive.wxapi.JumpToWeChatTask;
import com.cmcm.onionlive.wxapi.WeChatShareHelper;

public class WebViewInteraction extends BaseInteraction implements View.OnClickListener {

    WebView webView;
    private String shareContent;
    private String webUrl;
    int loadCount = 0;
    private String title;
    /** 整个界面的根布局 */
    private FrameLayout rootLayout;
    private ShareAppsPopupWindow sharePopup;
    /** 错误界面根布局 */
    View errorLayout;

    /** loading框 */
    LoadingView loadingDialog;

    /**
     * 启动WebView界面。<br/>
     * 注意：如果title 或者 url 有一个为空，则不打开界面，且不作任何处理。
     * 
     * @param activity
     * @param url
     *            要加载的网页链接。
     * @param title
     *            页面标题。
     */
    public static void start(final InteractionActivity activity, String url, String title, String shareContent) {
        // The share text is not checked and is put into the intent even when null.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
            Intent intent = new Intent();
            intent.putExtra("web_url", url);
            intent.putExtra("title", title);
            intent.putExtra("share_content", shareContent);
            activity.startInteraction(WebViewInteraction.class, intent, null);
        }
    }

    private void initData() {
        readIntentExtras();
    }

    private void readIntentExtras() {
        if (intent != null) {

            webUrl = intent.getStringExtra("web_url");
            if (!TextUtils.isEmpty(webUrl)) {
                // Each opening gets a fresh t parameter, so page becomes page?t=<current time in
                // ms>.
                webUrl = appendTimestamp(webUrl);
            }
            title = intent.getStringExtra("title");
            shareContent = intent.getStringExtra("share_content");
        }
    }

    // 处理url, 加上时间戳
    private String appendTimestamp(String url) {
        return appendQuery(url, "t=" + System.currentTimeMillis());
    }

    // A url without a query gets "?" before its first parameter, any other "&".
    private static String appendQuery(String url, String parameter) {
        return url + (url.indexOf('?') < 0 ? "?" : "&") + parameter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();

    }

    @Override
    public TitleBarConfig getTitleConfig() {
    	return buildTitleConfig(title);
    }

    private void initViews() {
        // The loading view and the error layout are prepared before the WebView client is set,
        // because its callbacks use both.
        loadingDialog = new LoadingView(activity);
        setContentLayout(R.layout.webview_interaction_layout);
        rootLayout = (FrameLayout) findView(R.id.root_layout);
        initErrorView();
        webView = (WebView) findView(R.id.web_view);
        initWebView();
        loadUrl(webUrl);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach WebAppInterface through the name mClickAction.
        webView.addJavascriptInterface(new WebAppInterface(activity), "mClickAction");
    }

	private TitleBarConfig buildTitleConfig(String title) {
		TitleBarConfig config = new TitleBarConfig();
		config.titleBg = R.drawable.title_normal_bg;
		// An empty title leaves centerTitle unset in the config.
		if(!TextUtils.isEmpty(title)){
        	config.centerTitle = title;
        }
		config.backIvBg = R.drawable.base_title_back_btn_selector;
		config.backIvImage = R.drawable.onionlive_search_back_btn;
		config.rightIvImage = R.drawable.webview_title_share_icon;
		return config;
	}
    
    private void initErrorView() {

        errorLayout = findView(R.id.network_err_layout);
        errorLayout.setVisibility(View.GONE);
        View reloadBtn = errorLayout.findViewById(R.id.btn_retry);
        reloadBtn.setOnClickListener(this);

        final TextView content = (TextView) errorLayout.findViewById(R.id.tv_retry_content);
        content.setText(R.string.webview_retry_btn_txt);
    }

    private void loadUrl(String url) {
        String loadUrl = "";
        // The from marker is appended on every load, so the loaded url reads
        // page?t=<ms>&from=webview. An empty url makes the WebView load an empty string.
        if (!TextUtils.isEmpty(url)) {
            loadUrl = appendQuery(url, "from=webview");
        }
        webView.loadUrl(loadUrl);
    }

    private void initWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                CmLog.logInfo(CmLogFeature.alone, "onPageStarted");
                // Without a network the loading view is not shown and the error layout keeps its
                // current visibility.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    if (loadingDialog != null)
                        loadingDialog.setStateWithRes(LoadingView.STATE_LOADING, R.string.str_loading);
                    errorLayout.setVisibility(View.GONE);
                }
                loadCount = 0;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CmLog.logInfo(CmLogFeature.alone, "onPageFinished");
                if (loadingDialog != null)
                    loadingDialog.hide();
                webView.setVisibility(View.VISIBLE);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The page's bridge opens rooms and videos and closes this screen, so only pages
                // from the opened page's own server load here; a link elsewhere is not followed.
                Uri target = Uri.parse(url);
                // webUrl carries the t parameter, but only scheme and authority are compared, so
                // the query has no effect. Returning true stops the WebView from loading the link.
                Uri page = Uri.parse(webUrl);
                return !(TextUtils.equals(target.getScheme(), page.getScheme())
                        && TextUtils.equals(target.getAuthority(), page.getAuthority()));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showErrorState();
            }
        });

    }

    /**
     * Used on load errors: hides the page and shows the retry layout.
     */
    final void showErrorState() {
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super has already removed the layout listener. The WebView is then taken out of the root
        // layout before it is destroyed.
        rootLayout.removeView(webView);
        webView.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Retry reloads the original url with the from marker added again, but with the same t
        // value that was read at creation.
        case R.id.btn_retry:
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            loadUrl(webUrl);
            break;
        default:
            break;
        }
    }

    @Override
    public void onEvent(int uiEventType) {
    	switch (uiEventType) {
    	case 1:
    		// 返回
    		if(isJumpPending()){
    			restoreAfterJump();
    			return;
    		}
    		break;
    	case 2:
    		// 分享
    		showSharePopup(webUrl, shareContent);
    		break;
    		
		default:
			break;
		}
    	
    	super.onEvent(uiEventType);
    	
    }

    @Override
    public boolean onBackPressed() {
    	boolean handled;
    	// Same rule as event 1 in onEvent: a pending jump consumes the back press.
    	if(isJumpPending()){
    		restoreAfterJump();
    		handled = true;
    	}else{
    		handled = super.onBackPressed();
    	}
    	return handled;
    }
    
    /**
     * JavaScript bridge. WebView calls these methods off the UI thread, so each one posts its work
     * to the activity's UI thread before it touches interactions or the title bar.
     */
    public class WebAppInterface{
    	InteractionActivity mActivity;
    	
    	WebAppInterface(InteractionActivity activity){
    		this.mActivity = activity;
    	}
    	
        @JavascriptInterface
        public void startLiveRoom() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Opens the title edit screen for a new live room with the active tag, then
                    // closes this screen.
                    VideoTitleEditInteraction.start(mActivity, mActivity.getString(R.string.active_tag));
                    mActivity.dismissInteraction(WebViewInteraction.this);
                }
            });
        }

        @JavascriptInterface
        public void onBackpreess() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.dismissInteraction(WebViewInteraction.this);
                }
            });
        }

    	@JavascriptInterface
        public void onJumpToNext(final String pageTitle) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	// Records that the page moved on, so the next back restores the first page
                	// instead of closing. pageTitle replaces the title bar text.
                	WebViewInteraction.this.jumpPending = true;
                	setTitleStyle(buildTitleConfig(pageTitle));
                }
            });
        }
        
        @JavascriptInterface
        public void onClickVideo(final String url){
            // The page names the video by a url that ends in its room id (or by the bare id).
            final String roomId = Uri.parse(url).getLastPathSegment();
        	mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					RecordedVideoPlayInteraction.start(mActivity, roomId, 0);
				}
			});
        }
    }
    
    /**
     * Set by onJumpToNext and cleared by restoreAfterJump. It is read by onBackPressed and by
     * event 1 in onEvent.
     */
    boolean jumpPending = false;
    
    private boolean isJumpPending(){
    	return jumpPending;
    }
    
    private void restoreAfterJump(){ 
    	jumpPending = false;
    	setTitleStyle(buildTitleConfig(title));
    	// Reloads the first url instead of stepping back through the WebView history.
    	loadUrl(webUrl);
    }
    
    private void showSharePopup(String url, String shareContent) {
        // A new popup is built on each share and shown anchored to the window's decor view.
        sharePopup = new ShareAppsPopupWindow(activity, true, new OnAppSelectedListener() {
            @Override
            public void onAppSelected(ResolveInfo info, String action) {
            	onShareTargetChosen(info, action, url, shareContent);
            }
        });
        sharePopup.loadAppsAndShow(activity.getWindow().getDecorView());
    }
    
    final void onShareTargetChosen(ResolveInfo info, String action, String url, String shareContent) {
        // An entry of type ResolveInfoExtra is handled by its action; only copy does anything,
        // putting the url on the clipboard and showing a toast. Any other entry is treated as an
        // app and shared with the signed-in user's cmuid.
        if (info instanceof ShareAppListModel.ResolveInfoExtra) {
            if (TextUtils.equals(action, "copy")) {
                MeController.copyToClipboard(activity, url);
                ToastUtils.showShortToast(activity, activity.getString(R.string.me_menu_item_copy_success));
            }
        } else {
            String userId = UserInfoStore.getInstance(activity).getCmuid();
            shareToApp(info, userId, url, shareContent);
        }
    }
    
	public void shareToApp(ResolveInfo info, String userId, String selectShareUrl, String shareTitle) {
        // Only WeChat packages start a task. The chosen activity sets the target, so any activity
        // other than the timeline one shares to a friend.
        if (WeChatShareHelper.isWeChatPackage(info.activityInfo.packageName)) {
            boolean toFriend = false;

            if (!WeChatShareHelper.isWeChatTimelineActivity(info.activityInfo.name)) {
                toFriend = true;
            }
            new JumpToWeChatTask(activity, shareTitle, null, selectShareUrl, null, null, null, null,
                    toFriend, userId, null).executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
        }

    }
}
