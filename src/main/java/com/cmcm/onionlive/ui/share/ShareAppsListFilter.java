/*
 * Holds a second copy of the common share-app table, with the same constants and values as the
 * enum inside AbstractShareAppsListFilter but no getters. The two are distinct enum types, so
 * editing one leaves the other unchanged, and values of one cannot be used where the other is
 * expected. The class declares no methods of its own.
 */
package com.cmcm.onionlive.ui.share;

public abstract class ShareAppsListFilter {

    /**
     * 常用的分享apps列表
     */
    public static enum FrequentlyUsedShareApps {
        /**
         * Same package name as the matching constant in AbstractShareAppsListFilter; keep the two
         * tables aligned by hand if both stay in use.
         */
        whatsapp("com.whatsapp"),
        facebook_katana("com.facebook.katana"),
        messenger("com.facebook.orca"),
        twitter("com.twitter.android"),
        naver_line("jp.naver.line.android"),
        kakao_story("com.kakao.story"),
        kakao_talk("com.kakao.talk"),
        /**
         * Lists the two WeChat share activities, as in the other table.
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

        /**
         * These fields have no accessors here; only code inside this file could read them.
         */
        private String packageName;
        private String[] activityNames;
        private FrequentlyUsedShareApps(String packageName){
            this.packageName = packageName;
            this.activityNames = null;
        }
        private FrequentlyUsedShareApps(String packageName, String[] activitys){
            this.packageName = packageName;
            this.activityNames = activitys;
        }
    }

}
