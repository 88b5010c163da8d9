package com.elraro.micromsgtvservice;

public final class R {
    public static final class anim {
        public static final int pophidden_anim=0x7f040000;
        public static final int popshow_anim=0x7f040001;
        public static final int slide_in_left=0x7f040002;
        public static final int slide_in_right=0x7f040003;
        public static final int slide_out_left=0x7f040004;
        public static final int slide_out_right=0x7f040005;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050008;
        public static final int blue=0x7f050004;
        public static final int child_pic_color=0x7f05000a;
        public static final int cyan=0x7f050005;
        public static final int green=0x7f050003;
        public static final int grey=0x7f050009;
        public static final int hint_text=0x7f05000b;
        public static final int orange=0x7f050001;
        public static final int purple=0x7f050006;
        public static final int red=0x7f050000;
        public static final int white=0x7f050007;
        public static final int yellow=0x7f050002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int two_dimonsion_code_border_size=0x7f060002;
    }
    public static final class drawable {
        public static final int alert_text_background=0x7f020000;
        public static final int arrow_left=0x7f020001;
        public static final int arrow_right=0x7f020002;
        public static final int background_item=0x7f020003;
        public static final int bg_qrcode_board=0x7f020004;
        public static final int bg_qrcode_white=0x7f020005;
        public static final int btn_d_focus=0x7f020006;
        public static final int btn_d_normal=0x7f020007;
        public static final int btn_d_selected=0x7f020008;
        public static final int child_first_item_focus=0x7f020009;
        public static final int child_post_item_focus=0x7f02000a;
        public static final int ic_del_focused=0x7f02000b;
        public static final int ic_del_normal=0x7f02000c;
        public static final int ic_launcher=0x7f02000d;
        public static final int ic_rotate_focused=0x7f02000e;
        public static final int ic_rotate_normal=0x7f02000f;
        public static final int ic_star=0x7f020010;
        public static final int icon_rotate=0x7f020011;
        public static final int image_bg=0x7f020012;
        public static final int list_item_del_shadow=0x7f020013;
        public static final int list_item_shadow=0x7f020014;
        public static final int loading=0x7f020015;
        public static final int loading_1=0x7f020016;
        public static final int newmsg_bg=0x7f020017;
        public static final int photobackground=0x7f020018;
        public static final int pic_single_bg=0x7f020019;
        public static final int pic_singleshow_bg=0x7f02001a;
        public static final int popup_menu=0x7f02001b;
        public static final int popup_menu_bg=0x7f02001c;
        public static final int popup_menubtn_fouced=0x7f02001d;
        public static final int popup_menubtn_normal=0x7f02001e;
        public static final int progress_loading=0x7f02001f;
        public static final int selector_btn_d=0x7f020020;
        public static final int selector_btn_del=0x7f020021;
        public static final int selector_btn_popupmenu=0x7f020022;
        public static final int selector_btn_rotate=0x7f020023;
        public static final int separate_line=0x7f020024;
    }
    public static final class id {
        public static final int btn_cancel=0x7f090032;
        public static final int btn_msg_cancel=0x7f090026;
        public static final int btn_msg_sure=0x7f090025;
        public static final int btn_ok=0x7f090031;
        public static final int ck_ck_item=0x7f090020;
        public static final int dialog_cancel=0x7f090035;
        public static final int dialog_msg=0x7f090030;
        public static final int dialog_ok=0x7f090036;
        public static final int fl_menu=0x7f090027;
        public static final int fl_new_msg=0x7f090023;
        public static final int fl_show=0x7f090018;
        public static final int header=0x7f09001e;
        public static final int home_page=0x7f090000;
        public static final int imageView=0x7f09001f;
        public static final int img_arrow_left=0x7f090012;
        public static final int img_arrow_right=0x7f090013;
        public static final int img_popup_line=0x7f090029;
        public static final int img_qrcode_hint0=0x7f090009;
        public static final int img_qrcode_hint1=0x7f09000e;
        public static final int img_qrcode_view_line=0x7f090005;
        public static final int imgshow_arrow_left=0x7f09001b;
        public static final int imgshow_arrow_right=0x7f09001c;
        public static final int line=0x7f09002f;
        public static final int menu_del=0x7f09002b;
        public static final int menu_del_all=0x7f09002d;
        public static final int menu_del_some=0x7f09002c;
        public static final int menu_rotate=0x7f09002a;
        public static final int picshowView=0x7f090011;
        public static final int progress=0x7f090033;
        public static final int progress_loading=0x7f090021;
        public static final int qrcode=0x7f090007;
        public static final int qrcode_hint0=0x7f09000a;
        public static final int qrcode_hint01=0x7f09000b;
        public static final int qrcode_hint02=0x7f09000c;
        public static final int qrcode_hint1=0x7f09000f;
        public static final int qrcode_view=0x7f090003;
        public static final int rl_qrcode_board=0x7f090006;
        public static final int rl_qrcode_hint0=0x7f090008;
        public static final int rl_qrcode_hint1=0x7f09000d;
        public static final int rl_rootView=0x7f090010;
        public static final int rl_showimg=0x7f09001a;
        public static final int rootFrame=0x7f090002;
        public static final int showImageView=0x7f090019;
        public static final int singleImgView=0x7f09001d;
        public static final int title=0x7f09002e;
        public static final int tx_del_exit=0x7f090016;
        public static final int tx_del_sure=0x7f090017;
        public static final int tx_new_msg=0x7f090024;
        public static final int tx_pichint=0x7f090014;
        public static final int tx_picpage=0x7f090015;
        public static final int tx_popup_menu=0x7f090028;
        public static final int tx_qrcode_view=0x7f090004;
        public static final int txt_loading=0x7f090022;
        public static final int update_msg=0x7f090034;
        public static final int version=0x7f090001;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_pic=0x7f030001;
        public static final int activity_singlepic=0x7f030002;
        public static final int imageview_item=0x7f030003;
        public static final int loading_progress=0x7f030004;
        public static final int new_msg=0x7f030005;
        public static final int popup_menu_custom=0x7f030006;
        public static final int popup_menu_picslist=0x7f030007;
        public static final int sky_tv_chat_update_dialog_layout=0x7f030008;
        public static final int sky_tv_chat_update_progress_layout=0x7f030009;
        public static final int update_dialog=0x7f03000a;
    }
    public static final class string {
        public static final int action_settings=0x7f070003;
        public static final int app_name=0x7f070001;
        public static final int cancel=0x7f070017;
        public static final int del_failed=0x7f070022;
        public static final int del_ing=0x7f070021;
        public static final int del_mode_exit=0x7f070011;
        public static final int del_more_succ=0x7f070023;
        public static final int del_pic=0x7f07000d;
        public static final int del_pic_all=0x7f07000f;
        public static final int del_pic_confirm_hint_all=0x7f070015;
        public static final int del_pic_confirm_hint_single=0x7f070013;
        public static final int del_pic_confirm_hint_some=0x7f070014;
        public static final int del_pic_some=0x7f07000e;
        public static final int del_pic_some_none=0x7f070012;
        public static final int del_pic_sure=0x7f070010;
        public static final int guanzhu_selsarix=0x7f07001b;
        public static final int guanzhu_selsarix_or=0x7f07001c;
        public static final int guanzhu_selsarix_wx=0x7f07001a;
        public static final int hello_world=0x7f070002;
        public static final int menu=0x7f07000b;
        public static final int new_pic_msg=0x7f070019;
        public static final int no_pic=0x7f070004;
        public static final int order_alert=0x7f070000;
        public static final int pic_empty=0x7f070018;
        public static final int pic_loading=0x7f070008;
        public static final int pic_loading_hint=0x7f070009;
        public static final int pic_loading_none=0x7f070007;
        public static final int pic_page=0x7f070006;
        public static final int pic_savetime=0x7f070005;
        public static final int qrcode_scan=0x7f07000a;
        public static final int rotate_pic=0x7f07000c;
        public static final int share_selsarix=0x7f07001d;
        public static final int sure=0x7f070016;
        public static final int update_no=0x7f070020;
        public static final int update_yes=0x7f07001f;
        public static final int version_update=0x7f07001e;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppNoWhitTheme=0x7f080003;
        public static final int AppTheme=0x7f080001;
        public static final int popmenu_anim_style=0x7f080002;
        public static final int contact_custom_dialog=0x7f080004;
    }
}
