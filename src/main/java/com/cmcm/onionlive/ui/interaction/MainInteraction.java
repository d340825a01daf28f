/*
 * Builds the home screen: a ViewPager driven by HomeController, with the title and footer bars
 * supplied only on the first page. Lifecycle calls, page selections and UI events are forwarded to
 * the controller. Destroying the screen also clears the shared RoomCache.
 */
package com.cmcm.onionlive.ui.interaction;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.FooterBarConfig;
import com.cmcm.onionlive.ui.activity.TitleBarConfig;
import com.cmcm.onionlive.ui.controller.ColorEggController;
import com.cmcm.onionlive.ui.controller.HomeController;
import com.cmcm.onionlive.ui.controller.OnTabSelectListener;
import com.cmcm.onionlive.ui.model.RoomCache;

/**
* 首页。
*/
public class MainInteraction extends BaseInteraction implements OnTabSelectListener{

private HomeController pagerController;
private ViewPager pager;

@Override
public void onCreate(Bundle savedInstanceState) {
// Order matters here. The layout must be inflated before the pager can be found, and the
// controller must exist before the pager is handed to it and bound.
super.onCreate(savedInstanceState);
super.setContentLayout(R.layout.main_interaction_layout);
initController();
initPager();
startPager();
pagerController.offerRestart();
}

private void initController() {
pagerController = new HomeController(activity);

ColorEggController.showTestModeHint();
}

private void initPager() {
pager = (ViewPager) findView(R.id.view_pager);
pagerController.setPager(pager);
pagerController.setPageListener(this);
}

private void startPager() {
pagerController.bindPager();
}

// 只有第一页显示标题栏
@Override
public TitleBarConfig getTitleConfig() {
// Returns null before onCreate has built the controller and on any page other than 0.
if(pagerController != null && pagerController.getCurrentPage() == 0){
return buildTitleConfig();
}else{
return null;
}
}

@Override
public FooterBarConfig getBottomConfig(){
if(pagerController != null && pagerController.getCurrentPage() == 0){
return buildBottomConfig();
}else{
return null;
}
}

@Override
public boolean hasTitleBar() {
return true;
}

@Override
public void onEvent(int uiEventType) {
// super handles back (event 1) first. After that, every event, back included, is passed on to
// openSearchPage.
super.onEvent(uiEventType);
// 传递给pagerController
pagerController.openSearchPage(uiEventType);
}

@Override
public void onPageSelected(int position) {
super.onPageSelected(position);
pagerController.openPageAction(position);
}

@Override
public void onResume() {
super.onResume();

pagerController.onResume();
}

@Override
public void onPause() {
super.onPause();

pagerController.onPause();
}

@Override
public void onDestroy() {
super.onDestroy();

pagerController.onDestroy();	
RoomCache.getInstance().clear();
}

@Override
public void onTabSelected(int index) {
// Only tab 0 resets the bars; other indexes leave the current title and footer in place.
switch(index){
case 0:
setTitleStyle(buildTitleConfig());
setBottomConfig(buildBottomConfig());
break;	
}
}

private TitleBarConfig buildTitleConfig(){
TitleBarConfig configB = new TitleBarConfig();
configB.titleBg = R.drawable.title_normal_bg;
configB.centerTitleRes = R.string.app_name;
configB.rightIvImage = R.drawable.search_icon;
return configB;
}

private FooterBarConfig buildBottomConfig(){
FooterBarConfig configB = new FooterBarConfig();
configB.homeRes = R.drawable.home_icon_selected;
configB.meRes = R.drawable.me_icon_unselected;
configB.liveRes = R.drawable.start_live_icon_selector;
return configB;
}
}
