/*
 * Declares the contract for filters that reshape the list of activities found for a share intent,
 * plus a table of well-known share targets keyed by package name. Subclasses get the raw list, for
 * example the one LoadShareAppsTask builds, and return the list to show, which may be reordered,
 * shortened or padded with synthetic entries. The nested enum holds package names and, for a few
 * entries, the specific activity class names that identify a given share screen inside that
 * package.
 */
package com.cmcm.onionlive.ui.share;

import android.content.pm.ResolveInfo;

import java.util.List;

public abstract class AbstractShareAppsListFilter {
    /**
     * 过滤分享apps
     */
    public abstract List<ResolveInfo> filter(List<ResolveInfo> apps);

    /**
     * 常用的分享apps列表
     */
    public enum FrequentlyUsedShareApps {
        /**
         * Each constant pairs a package name with an optional array of activity names; most use
         * the one-argument constructor and so carry no activity names.
         */
        whatsapp("com.whatsapp"),
        facebook_katana("com.facebook.katana"),
        messenger("com.facebook.orca"),
        twitter("com.twitter.android"),
        naver_line("jp.naver.line.android"),
        kakao_story("com.kakao.story"),
        kakao_talk("com.kakao.talk"),
        /**
         * Two activities are listed because this package exposes more than one share screen;
         * CopyLinkShareAppsFilter looks up the second by its class name.
         */
        tencent_mm("com.tencent.mm", new String[]{"com.tencent.mm.ui.tools.ShareImgUI", "com.tencent.mm.ui.tools.ShareToTimeLineUI"}),
        tencent_mobileqq("com.tencent.mobileqq", new String[]{"com.tencent.mobileqq.activity.JumpActivity",}),
        tencent_qqlite("com.tencent.qqlite"),
        sina_weibo("com.sina.weibo"),
        sina_weibog3("com.sina.weibog3"),
        qzone("com.qzone"),
        pretty_pic("com.mt.mtxx.mtxx"),
        daily_pic("com.tencent.ttpic"),
        camera_360("vStudio.Android.Camera360"),
        bluetooth("com.android.bluetooth"),
        mms("com.android.mms"),
        mms_google_message("com.google.android.apps.messaging"),
        mms_google_talk("com.google.android.talk"),
        email("com.android.email"),
        instagram("com.instagram.android"),
        snapseed("com.niksoftware.snapseed"),
        gmail("com.google.android.gm"),
        picsart("com.picsart.studio"),
        cymera("com.cyworld.camera"),
        quickpicture("com.alensw.PicFolder");
        private String packageName;
        private String[] activityNames;
        /**
         * Leaves activityNames null on purpose, so callers must treat null as "match the package
         * only".
         */
        FrequentlyUsedShareApps(String packageName){
            this.packageName = packageName;
            this.activityNames = null;
        }
        /**
         * Keeps the passed array as is, without copying it.
         */
        FrequentlyUsedShareApps(String packageName, String[] activitys){
            this.packageName = packageName;
            this.activityNames = activitys;
        }
        public String getPackageName(){
            return this.packageName;
        }
        /**
         * Returns null for every constant built with the one-argument constructor, so check for
         * null before iterating.
         */
        public String[] getActivityNames(){
            return this.activityNames;
        }
    }

}
