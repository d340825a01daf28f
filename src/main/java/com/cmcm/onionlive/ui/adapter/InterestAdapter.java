/*
 * Fills a room list for InteractionActivity on top of HeaderFooterAdapter: an optional banner
 * header, one row per RoomListItem, and a footer showing the no-more-data text. Binding a row sets
 * its location, live or non-live status text, viewer count, host name, title, avatar and a large
 * background image. A tap on a row goes to the OnInterestClickListener with the RoomListItem taken
 * from the view tag. The header starts a BannerLoadTask, which calls showBanner to display and
 * size the bitmap or to report failure to the OnBannerFailListener. Banner taps go through
 * RedirectClickListener to the stored redirect URL.
 */
package com.cmcm.onionlive.ui.adapter;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.model.LiveRoom;
import com.cmcm.onionlive.ui.model.MainPageModel;
import com.cmcm.onionlive.ui.model.MainPageModel.Status;
import com.cmcm.onionlive.ui.model.Room;
import com.cmcm.onionlive.ui.model.RoomListItem;
import com.cmcm.onionlive.utils.imageload.ImageLoadManager;

import java.util.List;

public class InterestAdapter extends HeaderFooterAdapter<RoomListItem, InterestViewHolder, BannerViewHolder, LoadMoreViewHolder>
        implements View.OnClickListener {

    private OnInterestClickListener itemClickListener;

    /**
     * Used with userStatus below to let one matching row show userStatus.viewers instead of the
     * room's own count; bindViewerCount clears it after that use.
     */
    private String pendingUid;

    private LiveRoom userStatus;

    private final View.OnClickListener bannerClickListener = new RedirectClickListener(this);

    private String bannerUrl;

    /**
     * Package-private so RedirectClickListener can read it at click time. It holds the URL after
     * setBannerData has added the cmuid query.
     */
    String redirectUrl;

    String bannerData;

    String bannerContent;

    private OnBannerFailListener bannerFailListener;
    InteractionActivity activity;

    public InterestAdapter(InteractionActivity activity, MainPageModel pageModel) {
        this.activity = activity;
        // Counting and binding both read this field, a copy of the model's rooms that setDataList
        // replaces.
        dataList = pageModel.getRooms();
    }

    public void setBannerData(String bannerData, String bannerUrl, String redirectUrl, String bannerContent, OnBannerFailListener bannerFailListener) {
        this.bannerData = bannerData;
        this.bannerUrl = bannerUrl;
        this.redirectUrl = redirectUrl;
        this.bannerContent = bannerContent;
        if (!TextUtils.isEmpty(redirectUrl)) {
            // Appends the signed-in user's cmuid as a query, so a redirect of page becomes
            // page?cmuid= followed by that id. An empty redirect stays as given.
            this.redirectUrl = redirectUrl + "?cmuid=" + UserInfoStore.getInstance(ContextHolder.getContext()).getCmuid();
        }
        this.bannerFailListener = bannerFailListener;
        CmLog.logInfo(CmLog.CmLogFeature.alone, "bannerData:" + this.bannerData + "|mBannerUrl:" + this.bannerUrl + "|mContent:" + this.bannerContent);
        // Redrawing rebinds the header, which starts a new banner load from bannerUrl.
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference without requesting a redraw.
     */
    public void setDataList(List<RoomListItem> list) {
        this.dataList = list;
    }

    public void setItemClickListener(OnInterestClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public InterestViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_interest, parent, false);
        // Every row shares this adapter as its click listener; onClick finds the room through the
        // tag set in bindItem.
        view.setOnClickListener(this);
        return new InterestViewHolder(view);
    }

    @Override
    public BannerViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_header, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public LoadMoreViewHolder createFooterHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_load_more, parent, false);
        return new LoadMoreViewHolder(view);
    }

    @Override
    public void bindItem(InterestViewHolder holder, int position) {
        // Converts the adapter position to a list index; with a header, position 3 reads item 2.
        int index = position - (hasHeader() ? 1 : 0);
        if (getDataList() == null) {
            return;
        }
        if (getDataList().size() <= 0 && getDataList().size() > index) {
            return;
        }
        if (getDataList().size() <= index) {
            return;
        }
        RoomListItem roomListItem = getDataList().get(index);
        // The tag is what onClick passes to the item listener.
        holder.itemView.setTag(roomListItem);

        bindItemDetails(holder, roomListItem, index);
    }

    @Override
    public void bindHeaderHolder(BannerViewHolder holder) {
        CmLog.logInfo(CmLog.CmLogFeature.alone, "onBindHeaderViewHolder：" + bannerUrl);
        if (!TextUtils.isEmpty(bannerUrl)) {
            holder.banner.setOnClickListener(bannerClickListener);
            // Each header bind starts a fresh task. Nothing is loaded or reported when bannerUrl
            // is empty.
            new BannerLoadTask(this, bannerUrl, holder.banner).start();
        }
    }

    @Override
    public void bindFooterHolder(LoadMoreViewHolder holder) {
        holder.contentText.setText(R.string.home_live_list_no_more_data);
    }

    private void bindItemDetails(InterestViewHolder holder, RoomListItem roomListItem, int position) {
        bindItemText(holder, roomListItem, position);
        bindViewerCount(holder, roomListItem, position);
    }

    private void bindItemText(InterestViewHolder holder, RoomListItem roomListItem, int position) {
        if (roomListItem == null) {
            return;
        }
        Room room = roomListItem.getRoom();
        if (room == null) {
            return;
        }
        if (!TextUtils.isEmpty(room.location)) {
            holder.location.setText(room.location);
        } else {
            holder.location.setText(R.string.default_location);
        }
        // Rooms with status Live show the live text; every other status, null included, shows the
        // other text.
        String status = activity.getString(R.string.home_live_list_item_vod);
        if (room.status == Status.Live) {
            status = activity.getString(R.string.home_live_list_item_live);
        }
        holder.liveStatus.setText(status);
        // Only finished rooms use the view icon; every other status, or none, uses the people
        // icon.
        if (room.getStatus()!=null&&room.getStatus().equals(Status.Over)){
            holder.viewersImage.setImageResource(R.drawable.onionlive_view_ico);
            
        }else{
            holder.viewersImage.setImageResource(R.drawable.onionlive_people_ico);
        }
        holder.viewersCount.setText(String.valueOf(room.getViewers()));
        if (room.getUser() != null && !TextUtils.isEmpty(room.user.name)) {
            holder.nickName.setText(room.user.name);
        } else {
            holder.nickName.setText("");
        }

        if (!TextUtils.isEmpty(room.roomName)) {
            holder.videoTitle.setText(room.roomName);
            holder.videoTitle.setVisibility(View.VISIBLE);
        } else {
            holder.videoTitle.setVisibility(View.GONE);
        }
        // The host avatar serves both as the round avatar at 100 by 100 and as the background at
        // 500 by 500. Without a user, an empty URL is passed.
        loadAvatar(room.getUser() != null ? room.user.avatar : "", holder.avatar);
        loadBigImage(room.getUser() != null ? room.user.avatar : "", holder.liveBackground);

        // Hides the divider under the last data row only.
        if (getDataList() != null && position == getDataList().size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs after bindItemText and may replace the viewer count it set.
     */
    private void bindViewerCount(InterestViewHolder holder, RoomListItem roomListItem, int position) {
        if (roomListItem == null) {
            return;
        }
        Room room = roomListItem.getRoom();
        if (room == null || room.getStatus() == null) {
            return;
        }
        if (room.getStatus().equals(Status.Live)) {
            // A live room without a user, or whose user id is empty, keeps the count from
            // bindItemText.
            if (room.getUser() != null && !TextUtils.isEmpty(room.user.id)) {
                if (userStatus != null&&userStatus.user!=null) {
                    // A match shows the count from userStatus once and clears pendingUid, so later
                    // binds of the same row fall back to room.viewers.
                    if (room.user.id.equals(pendingUid)) {
                        holder.viewersCount.setText(String.valueOf(userStatus.viewers));
                        pendingUid = null;
                        return;
                    }
                }
                holder.viewersCount.setText(String.valueOf(room.viewers));
            }

        } else {
            // Non-live rooms set room.viewers unless the same pending match applies. Here a room
            // without a user or user id also skips the match.
            if (userStatus != null&&userStatus.user!=null) {
                if (room.getUser() != null && room.user.id != null && room.user.id.equals(pendingUid)) {
                    holder.viewersCount.setText(String.valueOf(userStatus.viewers));
                    pendingUid = null;
                    return;
                }
            }
            holder.viewersCount.setText(String.valueOf(room.viewers));
        }
    }

    /**
     * Called from BannerLoadTask after the load. A null bitmap reports failure and leaves the
     * image untouched; with no listener set, nothing happens.
     */
    void showBanner(ImageView img, Bitmap bitmap) {
        if (bitmap == null) {
            if (bannerFailListener != null) {
                CmLog.logInfo(CmLog.CmLogFeature.alone, "loadBanner fail");
                bannerFailListener.onLoadFailed();
            }
        } else {
            img.setImageBitmap(bitmap);
            adjustBannerSize(img, bitmap);
        }
    }

    /**
     * Sizes the banner to the screen while keeping the bitmap's aspect ratio.
     */
    private void adjustBannerSize(ImageView img, Bitmap bitmap) {

        int mw;
        int mh;

        WindowManager wm = activity.getWindowManager();
        int w = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();

        int imgW = bitmap.getWidth();
        int imgH = bitmap.getHeight();

        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Swaps so that w is the shorter side, then fills that width. On a 1080 by 1920
            // screen, a 720 by 240 bitmap becomes 1080 by 360.
            if (w > h) {
                int t = w;
                w = h;
                h = t;
            }
            mw = w;
            mh = (int) Math.ceil(w * imgH / imgW);
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Compares aspect ratios by cross-multiplying: a screen wider than the image is filled
            // by height, otherwise by width. On 1920 by 1080, a 720 by 240 bitmap gives 460800
            // against 777600, so it becomes 1920 by 640.
            if (w * imgH > h * imgW) {
                mw = (int) Math.ceil(imgW * h / imgH);
                mh = h;
            } else {
                mw = w;
                mh = (int) Math.ceil(w * imgH / imgW);
            }
        } else {
            // Any other orientation value sizes the banner to zero.
            mw = 0;
            mh = 0;
        }
        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
        layoutParams.width = mw;
        layoutParams.height = mh;
        img.setLayoutParams(layoutParams);
        img.invalidate();
    }

    private void loadBigImage(String url, ImageView imageView) {

        String url_big = ImageLoadManager.buildUrl(url, 500, 500);
        ImageLoadManager.getInstance(ContextHolder.getContext())
                .placeholder(R.drawable.main_big_img_bk)
                .load(url_big, imageView);
    }

    /**
     * 加载头像
     */
    private void loadAvatar(String url, ImageView imageView) {
        // 加载图片
        String avatar_url = ImageLoadManager.buildUrl(url, 100, 100);
        ImageLoadManager.getInstance(ContextHolder.getContext())
                .placeholder(R.drawable.onionlive_public_default_ico)
                .load(avatar_url, imageView);
    }

    /**
     * Taps are ignored until setItemClickListener has been called.
     */
    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, (RoomListItem) view.getTag());
        }
    }

}
