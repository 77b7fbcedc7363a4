package com.cyrorel.custom.library.weight;

public final class R {
    public static final class anim {
        public static final int push_bottom_in=0x7f04000d;
        public static final int push_buttom_out=0x7f04000e;
        public static final int slide_in_from_bottom=0x7f040016;
        public static final int slide_in_from_top=0x7f040017;
        public static final int slide_out_to_bottom=0x7f04001c;
        public static final int slide_out_to_top=0x7f04001d;
    }
    public static final class attr {
        public static final int drag_edge=0x7f01001f;
        public static final int horizontalSwipeOffset=0x7f010020;
        public static final int ptrAdapterViewBackground=0x7f010010;
        public static final int ptrAnimationStyle=0x7f01000c;
        public static final int ptrDrawable=0x7f010006;
        public static final int ptrDrawableBottom=0x7f010012;
        public static final int ptrDrawableEnd=0x7f010008;
        public static final int ptrDrawableStart=0x7f010007;
        public static final int ptrDrawableTop=0x7f010011;
        public static final int ptrHeaderBackground=0x7f010001;
        public static final int ptrHeaderSubTextColor=0x7f010003;
        public static final int ptrHeaderTextAppearance=0x7f01000a;
        public static final int ptrHeaderTextColor=0x7f010002;
        public static final int ptrListViewExtrasEnabled=0x7f01000e;
        public static final int ptrMode=0x7f010004;
        public static final int ptrOverScroll=0x7f010009;
        public static final int ptrRefreshableViewBackground=0x7f010000;
        public static final int ptrRotateDrawableWhilePulling=0x7f01000f;
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f01000d;
        public static final int ptrShowIndicator=0x7f010005;
        public static final int ptrSubHeaderTextAppearance=0x7f01000b;
        public static final int show_mode=0x7f010022;
        public static final int swipeActionLeft=0x7f01001b;
        public static final int swipeActionRight=0x7f01001c;
        public static final int swipeAnimationTime=0x7f010014;
        public static final int swipeBackView=0x7f010019;
        public static final int swipeCloseAllItemsWhenMoveList=0x7f010017;
        public static final int swipeDrawableChecked=0x7f01001d;
        public static final int swipeDrawableUnchecked=0x7f01001e;
        public static final int swipeFrontView=0x7f010018;
        public static final int swipeMode=0x7f01001a;
        public static final int swipeOffsetLeft=0x7f010015;
        public static final int swipeOffsetRight=0x7f010016;
        public static final int swipeOpenOnLongPress=0x7f010013;
        public static final int verticalSwipeOffset=0x7f010021;
    }
    public static final class color {
        public static final int device_hui=0x7f060000;
        public static final int pink_background=0x7f060001;
        public static final int mainColor=0x7f060002;
        public static final int orange=0x7f060003;
        public static final int backgroundColor=0x7f060004;
        public static final int backgroundColorPress=0x7f060005;
    }
    public static final class dimen {
        public static final int header_footer_left_right_padding=0x7f070003;
        public static final int header_footer_top_bottom_padding=0x7f070004;
        public static final int indicator_corner_radius=0x7f070001;
        public static final int indicator_internal_padding=0x7f070002;
        public static final int indicator_right_padding=0x7f070000;
    }
    public static final class drawable {
        public static final int advertising_default=0x7f02005b;
        public static final int advertising_default_1=0x7f02005c;
        public static final int animation_myloading=0x7f020066;
        public static final int banner_dian_blur=0x7f02008b;
        public static final int banner_dian_focus=0x7f02008c;
        public static final int bg_yimiao=0x7f0200b1;
        public static final int btn_bg_white=0x7f0200dc;
        public static final int default_ptr_flip=0x7f020166;
        public static final int default_ptr_rotate=0x7f020167;
        public static final int ic_pulltorefresh_arrow=0x7f0201dd;
        public static final int indicator_arrow=0x7f02023c;
        public static final int indicator_bg_bottom=0x7f02023d;
        public static final int indicator_bg_top=0x7f02023e;
        public static final int kankan_icon_dot=0x7f020246;
        public static final int label_left=0x7f02024d;
        public static final int label_left_over=0x7f02024e;
        public static final int label_right=0x7f02024f;
        public static final int label_right_over=0x7f020250;
        public static final int lable_left_bg=0x7f020252;
        public static final int lable_right_bg=0x7f020253;
        public static final int layout_bg=0x7f020254;
        public static final int loading=0x7f02026b;
        public static final int loading_ca=0x7f02026c;
        public static final int switch_bottom=0x7f020330;
        public static final int switch_btn=0x7f020331;
        public static final int switch_btn_pressed=0x7f020332;
        public static final int switch_frame=0x7f020334;
        public static final int switch_mask=0x7f020335;
        public static final int switch_no=0x7f020336;
        public static final int switch_off=0x7f020337;
        public static final int text_back=0x7f02034b;
        public static final int v5_list_loading_1=0x7f0203d3;
        public static final int v5_list_loading_2=0x7f0203d4;
        public static final int v5_list_loading_3=0x7f0203d5;
        public static final int v5_list_loading_4=0x7f0203d6;
        public static final int v5_list_loading_5=0x7f0203d7;
        public static final int v5_list_loading_6=0x7f0203d8;
        public static final int waiting_01=0x7f0203f7;
        public static final int waiting_02=0x7f0203f8;
        public static final int waiting_03=0x7f0203f9;
        public static final int waiting_04=0x7f0203fa;
        public static final int waiting_05=0x7f0203fb;
        public static final int waiting_06=0x7f0203fc;
        public static final int waiting_07=0x7f0203fd;
        public static final int waiting_08=0x7f0203fe;
        public static final int waiting_09=0x7f0203ff;
        public static final int waiting_10=0x7f020400;
        public static final int waiting_bg=0x7f020401;
        public static final int wheel_bg=0x7f020407;
        public static final int wheel_val=0x7f020408;
        public static final int xlistview_arrow=0x7f020410;
    }
    public static final class id {
        public static final int adv_pager=0x7f08046c;
        public static final int both=0x7f080017;
        public static final int bottom=0x7f080026;
        public static final int choice=0x7f080023;
        public static final int disabled=0x7f080018;
        public static final int dismiss=0x7f080024;
        public static final int fl_inner=0x7f08035b;
        public static final int flip=0x7f08001e;
        public static final int gridview=0x7f080000;
        public static final int imageView1=0x7f0800a4;
        public static final int iv_switch_cursor=0x7f0803b3;
        public static final int lay_down=0x7f080028;
        public static final int left=0x7f080020;
        public static final int manualOnly=0x7f080019;
        public static final int none=0x7f080021;
        public static final int pullDownFromTop=0x7f08001a;
        public static final int pullFromEnd=0x7f08001b;
        public static final int pullFromStart=0x7f08001c;
        public static final int pullUpFromBottom=0x7f08001d;
        public static final int pull_out=0x7f080029;
        public static final int pull_to_load_progress=0x7f080378;
        public static final int pull_to_load_text=0x7f080379;
        public static final int pull_to_refresh_header=0x7f080377;
        public static final int pull_to_refresh_image=0x7f08035c;
        public static final int pull_to_refresh_progress=0x7f08035d;
        public static final int pull_to_refresh_sub_text=0x7f08035f;
        public static final int pull_to_refresh_text=0x7f08035e;
        public static final int pull_to_refresh_updated_at=0x7f08037a;
        public static final int reveal=0x7f080025;
        public static final int right=0x7f080022;
        public static final int scrollview=0x7f080002;
        public static final int sv_container=0x7f0803b2;
        public static final int rotate=0x7f08001f;
        public static final int switch_text_false=0x7f0803b5;
        public static final int switch_text_true=0x7f0803b4;
        public static final int tag_layout=0x7f0803b6;
        public static final int top=0x7f080027;
        public static final int tag_text=0x7f0803b7;
        public static final int tv_loading_text=0x7f080324;
        public static final int viewGroup=0x7f08046d;
        public static final int webview=0x7f080001;
        public static final int xlistview_footer_content=0x7f08047f;
        public static final int xlistview_footer_hint_textview=0x7f080481;
        public static final int xlistview_footer_progressbar=0x7f080480;
        public static final int xlistview_header_arrow=0x7f080483;
        public static final int xlistview_header_content=0x7f080482;
        public static final int xlistview_header_hint_textview=0x7f080485;
        public static final int xlistview_header_text=0x7f080484;
        public static final int xlistview_header_time=0x7f080486;
    }
    public static final class layout {
        public static final int loading=0x7f0300d9;
        public static final int pull_to_refresh_header_horizontal=0x7f0300f7;
        public static final int pull_to_refresh_header_vertical=0x7f0300f8;
        public static final int refresh_footer=0x7f0300fe;
        public static final int refresh_header=0x7f0300ff;
        public static final int switch_view=0x7f030120;
        public static final int tag=0x7f030122;
        public static final int view_adrotate=0x7f030154;
        public static final int xlistview_footer=0x7f03015b;
        public static final int xlistview_header=0x7f03015c;
    }
    public static final class string {
        public static final int get_time_1=0x7f090011;
        public static final int get_time_2=0x7f090012;
        public static final int get_time_3=0x7f090013;
        public static final int get_time_4=0x7f090014;
        public static final int get_time_5=0x7f090015;
        public static final int lable_hint=0x7f090016;
        public static final int pull_to_refresh_footer_add_data_more_null=0x7f090010;
        public static final int pull_to_refresh_footer_pull_label=0x7f090004;
        public static final int pull_to_refresh_footer_refreshing_label=0x7f090005;
        public static final int pull_to_refresh_footer_release_label=0x7f090003;
        public static final int pull_to_refresh_footer_time=0x7f090006;
        public static final int pull_to_refresh_footer_time_null=0x7f090007;
        public static final int pull_to_refresh_pull_label=0x7f090000;
        public static final int pull_to_refresh_refreshing_label=0x7f090002;
        public static final int pull_to_refresh_release_label=0x7f090001;
        public static final int string_listview_loadmore=0x7f090009;
        public static final int string_listview_pullrefresh=0x7f090008;
        public static final int xlistview_footer_hint_normal=0x7f09000e;
        public static final int xlistview_footer_hint_ready=0x7f09000f;
        public static final int xlistview_header_hint_loading=0x7f09000c;
        public static final int xlistview_header_hint_normal=0x7f09000a;
        public static final int xlistview_header_hint_ready=0x7f09000b;
        public static final int xlistview_header_last_time=0x7f09000d;
    }
    public static final class style {
        public static final int AnimBottom=0x7f0a0002;
        public static final int MyDialogStyle=0x7f0a0003;
        public static final int MyDialogStyle_Fullscreen=0x7f0a0004;
        public static final int text=0x7f0a0000;
        public static final int text_titlesingleLine=0x7f0a0001;
    }
    public static final class styleable {
        public static final int[] PullToRefresh = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012
        };
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] SwipeListView = {
            0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
            0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
            0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e
        };
        public static final int SwipeListView_swipeActionLeft = 8;
        public static final int SwipeListView_swipeActionRight = 9;
        public static final int SwipeListView_swipeAnimationTime = 1;
        public static final int SwipeListView_swipeBackView = 6;
        public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
        public static final int SwipeListView_swipeDrawableChecked = 10;
        public static final int SwipeListView_swipeDrawableUnchecked = 11;
        public static final int SwipeListView_swipeFrontView = 5;
        public static final int SwipeListView_swipeMode = 7;
        public static final int SwipeListView_swipeOffsetLeft = 2;
        public static final int SwipeListView_swipeOffsetRight = 3;
        public static final int SwipeListView_swipeOpenOnLongPress = 0;
        public static final int[] ZSwipeItem = {
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022
        };
        public static final int ZSwipeItem_drag_edge = 0;
        public static final int ZSwipeItem_horizontalSwipeOffset = 1;
        public static final int ZSwipeItem_show_mode = 3;
        public static final int ZSwipeItem_verticalSwipeOffset = 2;
    }
}
