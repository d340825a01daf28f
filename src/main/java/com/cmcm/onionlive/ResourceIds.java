/*
 * Holds integer arrays of attribute resource IDs, one array per view or component, each followed
 * by int constants giving each attribute's position within that array. The arrays and constants
 * must agree: the constant named Array_attr is the index of R.attr.attr, or of android.R.attr.attr
 * for the android_ ones, inside Array. They are plain static data with no behaviour.
 */
package com.cmcm.onionlive;

public final class ResourceIds {

    /**
     * Three attributes, so valid indexes run 0 to 2; the constants below must track any reordering
     * of this list.
     */
    public static final int[] CenterGridView = {
            R.attr.columnWidth, R.attr.horizontalSpacing, R.attr.gravity
    };
    /**
     * Example: CenterGridView[CenterGridView_gravity] is CenterGridView[2], which is
     * R.attr.gravity, the third entry.
     */
    public static final int CenterGridView_columnWidth = 0;
    public static final int CenterGridView_horizontalSpacing = 1;
    public static final int CenterGridView_gravity = 2;
    public static final int[] CircleImageView = {
            R.attr.border_width, R.attr.border_color
    };
    public static final int CircleImageView_border_width = 0;
    public static final int CircleImageView_border_color = 1;
    /**
     * Single-attribute array, so its only index constant is 0.
     */
    public static final int[] FrameRotateAnimationView = {
            R.attr.rotate_src
    };
    public static final int FrameRotateAnimationView_rotate_src = 0;
    /**
     * Ten attributes listed three per row; an index equals row times three plus column, e.g.
     * heart_height is row 2, column 1, giving 7.
     */
    public static final int[] HeartLayout = {
            R.attr.initX, R.attr.initY, R.attr.xRand,
            R.attr.animLengthRand, R.attr.xPointFactor, R.attr.animLength,
            R.attr.heart_width, R.attr.heart_height, R.attr.bezierFactor,
            R.attr.anim_duration
    };
    /**
     * Indexes follow array order, not name order: animLength is 5 because animLengthRand and
     * xPointFactor come before it.
     */
    public static final int HeartLayout_initX = 0;
    public static final int HeartLayout_initY = 1;
    public static final int HeartLayout_xRand = 2;
    public static final int HeartLayout_animLengthRand = 3;
    public static final int HeartLayout_xPointFactor = 4;
    public static final int HeartLayout_animLength = 5;
    public static final int HeartLayout_heart_width = 6;
    public static final int HeartLayout_heart_height = 7;
    public static final int HeartLayout_bezierFactor = 8;
    public static final int HeartLayout_anim_duration = 9;
    public static final int[] HeartView = {
            R.attr.size, R.attr.src
    };
    public static final int HeartView_size = 0;
    public static final int HeartView_src = 1;
    /**
     * Mixes platform attributes from android.R.attr with this package's R.attr; the platform ones
     * come first and their constants carry an android_ prefix.
     */
    public static final int[] HorizontalListView = {
            android.R.attr.fadingEdgeLength, android.R.attr.divider, android.R.attr.requiresFadingEdge,
            R.attr.dividerWidth
    };
    public static final int HorizontalListView_android_fadingEdgeLength = 0;
    public static final int HorizontalListView_android_divider = 1;
    public static final int HorizontalListView_android_requiresFadingEdge = 2;
    /**
     * dividerWidth is the fourth entry, after the three platform attributes, hence 3.
     */
    public static final int HorizontalListView_dividerWidth = 3;
    public static final int[] LoadingImageView = {
            R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop
    };
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_circleCrop = 2;
    public static final int[] MaterialProgressBarSupport = {
            R.attr.progressSmallSize, R.attr.progressColor, R.attr.progressBackgroundColor
    };
    public static final int MaterialProgressBarSupport_progressSmallSize = 0;
    public static final int MaterialProgressBarSupport_progressColor = 1;
    public static final int MaterialProgressBarSupport_progressBackgroundColor = 2;
    /**
     * Eleven attributes with a civ_ prefix, indexed 0 to 10 in listed order.
     */
    public static final int[] MyCircleImageView = {
            R.attr.civ_border_width, R.attr.civ_border_color, R.attr.civ_border_overlay,
            R.attr.civ_fill_color, R.attr.civ_point_visible, R.attr.civ_point_radius,
            R.attr.civ_point_color, R.attr.civ_point_angle, R.attr.civ_text,
            R.attr.civ_text_color, R.attr.civ_text_size
    };
    public static final int MyCircleImageView_civ_border_width = 0;
    public static final int MyCircleImageView_civ_border_color = 1;
    public static final int MyCircleImageView_civ_border_overlay = 2;
    public static final int MyCircleImageView_civ_fill_color = 3;
    public static final int MyCircleImageView_civ_point_visible = 4;
    public static final int MyCircleImageView_civ_point_radius = 5;
    public static final int MyCircleImageView_civ_point_color = 6;
    public static final int MyCircleImageView_civ_point_angle = 7;
    public static final int MyCircleImageView_civ_text = 8;
    public static final int MyCircleImageView_civ_text_color = 9;
    public static final int MyCircleImageView_civ_text_size = 10;
    /**
     * Same pattern as HorizontalListView: android.R.attr.orientation leads at index 0, so
     * layoutManager and the rest start at 1.
     */
    public static final int[] RecyclerView = {
            android.R.attr.orientation, R.attr.layoutManager, R.attr.spanCount,
            R.attr.reverseLayout, R.attr.stackFromEnd
    };
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_layoutManager = 1;
    public static final int RecyclerView_spanCount = 2;
    public static final int RecyclerView_reverseLayout = 3;
    public static final int RecyclerView_stackFromEnd = 4;
    /**
     * RoundAngleImageView and RoundProgress follow the plain pattern, where each index is the
     * entry's position in its array.
     */
    public static final int[] RoundAngleImageView = {
            R.attr.roundWidth, R.attr.roundHeight, R.attr.roundRange
    };
    public static final int RoundAngleImageView_roundWidth = 0;
    public static final int RoundAngleImageView_roundHeight = 1;
    public static final int RoundAngleImageView_roundRange = 2;
    public static final int[] RoundProgress = {
            R.attr.progress_fg, R.attr.progress_bg
    };
    public static final int RoundProgress_progress_fg = 0;
    public static final int RoundProgress_progress_bg = 1;
    /**
     * The arrays from here on use lower-case, underscore-joined names; each index constant is that
     * name plus an underscore and the attribute name.
     */
    public static final int[] com_facebook_friend_picker_fragment = {
            R.attr.multi_select
    };
    public static final int com_facebook_friend_picker_fragment_multi_select = 0;
    public static final int[] com_facebook_like_view = {
            R.attr.foreground_color, R.attr.object_id, R.attr.style,
            R.attr.auxiliary_view_position, R.attr.horizontal_alignment
    };
    public static final int com_facebook_like_view_foreground_color = 0;
    public static final int com_facebook_like_view_object_id = 1;
    public static final int com_facebook_like_view_style = 2;
    public static final int com_facebook_like_view_auxiliary_view_position = 3;
    public static final int com_facebook_like_view_horizontal_alignment = 4;
    public static final int[] com_facebook_login_view = {
            R.attr.confirm_logout, R.attr.fetch_user_info, R.attr.login_text,
            R.attr.logout_text
    };
    public static final int com_facebook_login_view_confirm_logout = 0;
    public static final int com_facebook_login_view_fetch_user_info = 1;
    public static final int com_facebook_login_view_login_text = 2;
    public static final int com_facebook_login_view_logout_text = 3;
    /**
     * Seven attributes across three rows; done_button_background is last, at index 6.
     */
    public static final int[] com_facebook_picker_fragment = {
            R.attr.show_pictures, R.attr.extra_fields, R.attr.show_title_bar,
            R.attr.title_text, R.attr.done_button_text, R.attr.title_bar_background,
            R.attr.done_button_background
    };
    public static final int com_facebook_picker_fragment_show_pictures = 0;
    public static final int com_facebook_picker_fragment_extra_fields = 1;
    public static final int com_facebook_picker_fragment_show_title_bar = 2;
    public static final int com_facebook_picker_fragment_title_text = 3;
    public static final int com_facebook_picker_fragment_done_button_text = 4;
    public static final int com_facebook_picker_fragment_title_bar_background = 5;
    public static final int com_facebook_picker_fragment_done_button_background = 6;
    /**
     * results_limit is the second entry, so its constant is 1.
     */
    public static final int[] com_facebook_place_picker_fragment = {
            R.attr.radius_in_meters, R.attr.results_limit, R.attr.search_text,
            R.attr.show_search_box
    };
    public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
    public static final int com_facebook_place_picker_fragment_results_limit = 1;
    public static final int com_facebook_place_picker_fragment_search_text = 2;
    public static final int com_facebook_place_picker_fragment_show_search_box = 3;
    /**
     * Last group: preset_size at 0, is_cropped at 1. Adding an attribute means appending it to its
     * array and adding a constant equal to its new position.
     */
    public static final int[] com_facebook_profile_picture_view = {
            R.attr.preset_size, R.attr.is_cropped
    };
    public static final int com_facebook_profile_picture_view_preset_size = 0;
    public static final int com_facebook_profile_picture_view_is_cropped = 1;
}
