package com.cmcm.onews.sdk;

/**
 * The SDK's resources by kind, as the shared R holds them.
 */
public class OnewsResources {

    public static final class Colors {
        public static final int onews_detail_like_amount_normal = R.color.onews_detail_like_amount_normal;
        public static final int onews_detail_like_amount_select = R.color.onews_detail_like_amount_select;
        public static final int onews_sdk_background_normal_white = R.color.onews_sdk_background_normal_white;
        public static final int onews_sdk_font_big_gray = R.color.onews_sdk_font_big_gray;
        public static final int onews_sdk_font_dialog_bg = R.color.onews_sdk_font_dialog_bg;
        public static final int onews_sdk_font_done_color = R.color.onews_sdk_font_done_color;
        public static final int onews_sdk_font_normal_black = R.color.onews_sdk_font_normal_black;
        public static final int onews_sdk_font_title_black = R.color.onews_sdk_font_title_black;
        public static final int onews_sdk_font_title_gray = R.color.onews_sdk_font_title_gray;
        public static final int onews_sdk_font_title_light_black = R.color.onews_sdk_font_title_light_black;
        public static final int onews_tag_text_color = R.color.onews_tag_text_color;
    }

    public static final class Dimens {
        public static final int onews_sdk_detail_margin = R.dimen.onews_sdk_detail_margin;
        public static final int onews_sdk_detail_scroll_bar_size = R.dimen.onews_sdk_detail_scroll_bar_size;
    }

    public static final class Drawables {
        public static final int onews_detail_tags_bg = R.drawable.onews_detail_tags_bg;
        public static final int onews_feed_icon_font = R.drawable.onews_feed_icon_font;
        public static final int onews_feed_icon_font_active = R.drawable.onews_feed_icon_font_active;
        public static final int onews_icon_instant_view_m = R.drawable.onews_icon_instant_view_m;
        public static final int onews_icon_instant_view_on_m = R.drawable.onews_icon_instant_view_on_m;
        public static final int onews_sdk_btn_try = R.drawable.onews_sdk_btn_try;
        public static final int onews_sdk_btn_try_disable = R.drawable.onews_sdk_btn_try_disable;
        public static final int onews_sdk_item_small_default = R.drawable.onews_sdk_item_small_default;
        public static final int onews_sdk_radio_checked = R.drawable.onews_sdk_radio_checked;
        public static final int onews_sdk_radio_unchecked = R.drawable.onews_sdk_radio_unchecked;
        public static final int onews_sdk_scrollbar_thumb = R.drawable.onews_sdk_scrollbar_thumb;
        public static final int onews_sdk_scrollbar_track = R.drawable.onews_sdk_scrollbar_track;
    }

    public static final class Ids {
        public static final int ad_layout = R.id.ad_layout;
        public static final int back_icon = R.id.back_icon;
        public static final int back_list = R.id.back_list;
        public static final int btn_done = R.id.btn_done;
        public static final int content_fragment = R.id.content_fragment;
        public static final int copy = R.id.copy;
        public static final int copy_url_successful = R.id.copy_url_successful;
        public static final int detail_err_view = R.id.detail_err_view;
        public static final int facebook_icon = R.id.facebook_icon;
        public static final int feed_back_btn = R.id.feed_back_btn;
        public static final int feed_close = R.id.feed_close;
        public static final int feed_host_title = R.id.feed_host_title;
        public static final int feed_more_menu = R.id.feed_more_menu;
        public static final int feed_speed_up_btn = R.id.feed_speed_up_btn;
        public static final int feed_title = R.id.feed_title;
        public static final int font_dialog_bg = R.id.font_dialog_bg;
        public static final int google_icon = R.id.google_icon;
        public static final int hikemesseger_icon = R.id.hikemesseger_icon;
        public static final int item_img = R.id.item_img;
        public static final int item_img_container = R.id.item_img_container;
        public static final int item_source = R.id.item_source;
        public static final int item_title = R.id.item_title;
        public static final int item_video_duration = R.id.item_video_duration;
        public static final int iv_large = R.id.iv_large;
        public static final int iv_no_net = R.id.iv_no_net;
        public static final int iv_normal = R.id.iv_normal;
        public static final int iv_small = R.id.iv_small;
        public static final int iv_x_large = R.id.iv_x_large;
        public static final int like_amount = R.id.like_amount;
        public static final int like_image = R.id.like_image;
        public static final int like_stub = R.id.like_stub;
        public static final int ll_large = R.id.ll_large;
        public static final int ll_loading = R.id.ll_loading;
        public static final int ll_no_net = R.id.ll_no_net;
        public static final int ll_normal = R.id.ll_normal;
        public static final int ll_small = R.id.ll_small;
        public static final int ll_x_large = R.id.ll_x_large;
        public static final int loading_page = R.id.loading_page;
        public static final int menu_container = R.id.menu_container;
        public static final int menu_item_check = R.id.menu_item_check;
        public static final int menu_item_text = R.id.menu_item_text;
        public static final int more_icon = R.id.more_icon;
        public static final int news_bottom_toast_text = R.id.news_bottom_toast_text;
        public static final int news_button_back = R.id.news_button_back;
        public static final int news_button_refresh = R.id.news_button_refresh;
        public static final int news_like = R.id.news_like;
        public static final int news_toast_bottom = R.id.news_toast_bottom;
        public static final int plus_one = R.id.plus_one;
        public static final int progress = R.id.progress;
        public static final int progress_bar = R.id.progress_bar;
        public static final int relate_news_no_video_recommend_layout = R.id.relate_news_no_video_recommend_layout;
        public static final int relate_root_layout = R.id.relate_root_layout;
        public static final int relate_title = R.id.relate_title;
        public static final int relatednews_layout = R.id.relatednews_layout;
        public static final int rl_actionbar = R.id.rl_actionbar;
        public static final int rl_back = R.id.rl_back;
        public static final int rl_back_img = R.id.rl_back_img;
        public static final int rl_btn = R.id.rl_btn;
        public static final int rl_contentid_error = R.id.rl_contentid_error;
        public static final int rl_font = R.id.rl_font;
        public static final int rl_font_img = R.id.rl_font_img;
        public static final int rl_no_net_root = R.id.rl_no_net_root;
        public static final int rl_share = R.id.rl_share;
        public static final int rl_share_img = R.id.rl_share_img;
        public static final int root = R.id.root;
        public static final int root_container = R.id.root_container;
        public static final int root_layout = R.id.root_layout;
        public static final int shadow = R.id.shadow;
        public static final int shared_layout = R.id.shared_layout;
        public static final int spaceholder = R.id.spaceholder;
        public static final int tags_stub = R.id.tags_stub;
        public static final int title = R.id.title;
        public static final int tv_large = R.id.tv_large;
        public static final int tv_normal = R.id.tv_normal;
        public static final int tv_small = R.id.tv_small;
        public static final int tv_x_large = R.id.tv_x_large;
        public static final int twitter_icon = R.id.twitter_icon;
        public static final int webviewLayout = R.id.webviewLayout;
        public static final int whatsapp_icon = R.id.whatsapp_icon;
    }

    public static final class Layouts {
        public static final int onews__activity_onepage_detail = R.layout.onews__activity_onepage_detail;
        public static final int onews__detail_page_err_layout = R.layout.onews__detail_page_err_layout;
        public static final int onews__detail_share_icon = R.layout.onews__detail_share_icon;
        public static final int onews__dialog_font_choose = R.layout.onews__dialog_font_choose;
        public static final int onews__fragment_news_detail = R.layout.onews__fragment_news_detail;
        public static final int onews__item_relate_righticon = R.layout.onews__item_relate_righticon;
        public static final int onews_detail_privacy_layout = R.layout.onews_detail_privacy_layout;
        public static final int onews_feed_detail_page_loading_layout = R.layout.onews_feed_detail_page_loading_layout;
        public static final int onews_feed_detail_page_menu_item = R.layout.onews_feed_detail_page_menu_item;
        public static final int onews_feeds_layout_header_bar = R.layout.onews_feeds_layout_header_bar;
        public static final int onews_feeds_layout_header_bar_menu = R.layout.onews_feeds_layout_header_bar_menu;
        public static final int onews_feeds_layout_speed_up_header = R.layout.onews_feeds_layout_speed_up_header;
        public static final int onews_fragment_related_news_list_divider = R.layout.onews_fragment_related_news_list_divider;
    }

    public static final class Strings {
        public static final int detail_copy_successful_text = R.string.detail_copy_successful_text;
        public static final int detail_view_btn_large = R.string.detail_view_btn_large;
        public static final int detail_view_btn_normal = R.string.detail_view_btn_normal;
        public static final int detail_view_btn_small = R.string.detail_view_btn_small;
        public static final int detail_view_btn_x_large = R.string.detail_view_btn_x_large;
        public static final int onews_sdk_list_empty_r1 = R.string.onews_sdk_list_empty_r1;
        public static final int onews_sdk_no_network = R.string.onews_sdk_no_network;
        public static final int onews_sdk_share_title = R.string.onews_sdk_share_title;
    }

    public static final class Styles {
        public static final int Sdk_Dialog = R.style.Sdk_Dialog;
    }

    public static final class Styleables {
        public static final int[] onews_sdk_mlpb = R.styleable.onews_sdk_mlpb;
        public static final int onews_sdk_mlpb_onews__mlpb_arrow_height = R.styleable.onews_sdk_mlpb_onews__mlpb_arrow_height;
        public static final int onews_sdk_mlpb_onews__mlpb_arrow_width = R.styleable.onews_sdk_mlpb_onews__mlpb_arrow_width;
        public static final int onews_sdk_mlpb_onews__mlpb_inner_radius = R.styleable.onews_sdk_mlpb_onews__mlpb_inner_radius;
        public static final int onews_sdk_mlpb_onews__mlpb_progress_color = R.styleable.onews_sdk_mlpb_onews__mlpb_progress_color;
        public static final int onews_sdk_mlpb_onews__mlpb_progress_stoke_width = R.styleable.onews_sdk_mlpb_onews__mlpb_progress_stoke_width;
    }
}
