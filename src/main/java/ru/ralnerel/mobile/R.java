package ru.ralnerel.mobile;

public final class R {
    public static final class anim {
        public static final int rb_about_fade_in = 0x7f040000;
        public static final int rb_about_translate = 0x7f040001;
        public static final int rb_avatar_fade_in = 0x7f040002;
        public static final int rb_avatar_fade_out = 0x7f040003;
        public static final int rb_combo_dialog_enter = 0x7f040004;
        public static final int rb_combo_dialog_exit = 0x7f040005;
        public static final int rb_contact_list_animation = 0x7f040006;
        public static final int rb_delay_and_move = 0x7f040007;
        public static final int rb_dialog_enter = 0x7f040008;
        public static final int rb_dialog_exit = 0x7f040009;
        public static final int rb_fade_in = 0x7f04000a;
        public static final int rb_gone_away_fast = 0x7f04000b;
        public static final int rb_hide_xstatuses = 0x7f04000c;
        public static final int rb_show_xstatus_texts = 0x7f04000d;
        public static final int rb_tab_fade_in = 0x7f04000e;
        public static final int rb_tab_fade_out = 0x7f04000f;
        public static final int wave_scale = 0x7f040010;
    }
    public static final class array {
        public static final int antispam_mode_values = 0x7f0d0005;
        public static final int antispam_options = 0x7f0d0002;
        public static final int gender_titles = 0x7f0d0000;
        public static final int icon_mode_values = 0x7f0d0006;
        public static final int icon_modes = 0x7f0d0003;
        public static final int led_color_titles = 0x7f0d0004;
        public static final int led_color_values = 0x7f0d0007;
        public static final int zodiac_titles = 0x7f0d0001;
    }
    public static final class attr {
        public static final int closeOnTapEnabled = 0x7f01003f;
        public static final int plural = 0x7f01003c;
        public static final int shadowDrawable = 0x7f01003d;
        public static final int shadowWidth = 0x7f01003e;
        public static final int stickTo = 0x7f010040;
        public static final int qipAccountStatusCaptionStyle = 0x7f010021;
        public static final int qipAccountStatusStyle = 0x7f010034;
        public static final int qipAccountTitleCaptionStyle = 0x7f010020;
        public static final int qipAccountTitleStyle = 0x7f010033;
        public static final int qipAccountTypeCaptionStyle = 0x7f01001f;
        public static final int qipAccountTypesComboStyle = 0x7f010012;
        public static final int qipBigListTextStyle = 0x7f01001a;
        public static final int qipChatBar = 0x7f01000e;
        public static final int qipChatCaptionStyle = 0x7f01000f;
        public static final int qipChatSmileysSelectorBackground = 0x7f01002c;
        public static final int qipChatStatusStyle = 0x7f010010;
        public static final int qipCheckBoxStyle = 0x7f01000b;
        public static final int qipContactlistStyle = 0x7f010029;
        public static final int qipContactsCaptionStyle = 0x7f010015;
        public static final int qipDarkLabelStyle = 0x7f010009;
        public static final int qipDefaultLabelStyle = 0x7f010006;
        public static final int qipDialogTheme = 0x7f010000;
        public static final int qipDialogTitleStyle = 0x7f010003;
        public static final int qipEditScreenBackgroundStyle = 0x7f010016;
        public static final int qipEditTextStyle = 0x7f01000a;
        public static final int qipEditWindowBackground = 0x7f01002d;
        public static final int qipGreyLabelStyle = 0x7f010007;
        public static final int qipGroupBackground = 0x7f010017;
        public static final int qipGroupCountsStyle = 0x7f010019;
        public static final int qipGroupNameStyle = 0x7f010018;
        public static final int qipInputControlHintLabelStyle = 0x7f01000d;
        public static final int qipLightLabelStyle = 0x7f010008;
        public static final int qipListDivider = 0x7f010031;
        public static final int qipListSelector = 0x7f010030;
        public static final int qipLoginWindowBottomBackground = 0x7f01002a;
        public static final int qipMainScreenStyle = 0x7f010004;
        public static final int qipNegativeButtonStyle = 0x7f010002;
        public static final int qipPopupNoTailStyle = 0x7f010023;
        public static final int qipPopupTailStyle = 0x7f010022;
        public static final int qipPositiveButtonStyle = 0x7f010001;
        public static final int qipQuadButtonStyle = 0x7f01002b;
        public static final int qipRadioButtonStyle = 0x7f01000c;
        public static final int qipRoundedListBackground = 0x7f01002e;
        public static final int qipRoundedViewBackground = 0x7f01002f;
        public static final int qipSliderStyle = 0x7f01001c;
        public static final int qipSliderValueLabelStyle = 0x7f01001d;
        public static final int qipSpinnerLabelColor = 0x7f010014;
        public static final int qipSpinnerStyle = 0x7f010013;
        public static final int qipStatusCaptionStyle = 0x7f01001e;
        public static final int qipStatusControlBackground = 0x7f010035;
        public static final int qipSubStatusCaptionStyle = 0x7f010011;
        public static final int qipTabCaptionStyle = 0x7f010005;
        public static final int qipTabletSeparatorStyle = 0x7f010028;
        public static final int qipTopBarBackground = 0x7f01001b;
        public static final int qipUserInfoCardTitleStyle = 0x7f010024;
        public static final int qipUserInfoCardValueStyle = 0x7f010025;
        public static final int qipUserInfoIDStyle = 0x7f010027;
        public static final int qipUserInfoNameStyle = 0x7f010026;
        public static final int qipViewRounderBackground = 0x7f01003a;
        public static final int qipViewRounderBorder = 0x7f01003b;
        public static final int qipViewRounderStyle = 0x7f010032;
        public static final int qipWindowBackground = 0x7f010039;
        public static final int qipWindowTitleBackground = 0x7f010036;
        public static final int qipWindowTitleButton = 0x7f010038;
        public static final int qipWindowTitleText = 0x7f010037;
    }
    public static final class bool {
        public static final int lock_portrait = 0x7f0f0000;
    }
    public static final class color {
        public static final int about_library_text_color = 0x7f070006;
        public static final int about_text_color = 0x7f070004;
        public static final int about_version_text_color = 0x7f070005;
        public static final int account_title_normal_color = 0x7f070010;
        public static final int account_title_offline_color = 0x7f070011;
        public static final int account_title_text_color = 0x7f070009;
        public static final int account_type_color = 0x7f07000f;
        public static final int button_text_color = 0x7f070019;
        public static final int chat_nickname_color = 0x7f070014;
        public static final int chat_status_text_color = 0x7f070015;
        public static final int checkbox_and_radio_label = 0x7f070018;
        public static final int contacts_caption_text_background = 0x7f070017;
        public static final int contacts_caption_text_color = 0x7f070016;
        public static final int contacts_list_background_color = 0x7f07000e;
        public static final int control_hint_label_text_color = 0x7f07002b;
        public static final int default_label_text_color = 0x7f070000;
        public static final int dialog_caption_text_color = 0x7f07001b;
        public static final int dialog_caption_text_shadow_color = 0x7f07001c;
        public static final int even_account_background_color = 0x7f07000b;
        public static final int foreign_message_text_color = 0x7f07001e;
        public static final int group_counts_color = 0x7f07002a;
        public static final int group_gradient_bottom_color = 0x7f070028;
        public static final int group_gradient_top_color = 0x7f070027;
        public static final int group_name_color = 0x7f070029;
        public static final int incoming_messages_background_color = 0x7f07001f;
        public static final int label_text_dark_color = 0x7f070032;
        public static final int label_text_grey_color = 0x7f07002c;
        public static final int label_text_light_color = 0x7f070031;
        public static final int label_text_user_info_card_title_color = 0x7f07002d;
        public static final int label_text_user_info_card_value_color = 0x7f07002e;
        public static final int label_text_user_info_id_color = 0x7f070030;
        public static final int label_text_user_info_name_color = 0x7f07002f;
        public static final int main_list_divider_color = 0x7f07000c;
        public static final int messages_list_divider_color = 0x7f07000d;
        public static final int my_message_text_color = 0x7f07001d;
        public static final int odd_account_background_color = 0x7f07000a;
        public static final int outgoing_messages_background_color = 0x7f070020;
        public static final int reg_button_text_color = 0x7f07001a;
        public static final int search_tabs_text = 0x7f070035;
        public static final int selector_gradient_bottom_color = 0x7f070022;
        public static final int selector_gradient_bottom_color_longpress = 0x7f070024;
        public static final int selector_gradient_top_color = 0x7f070021;
        public static final int selector_gradient_top_color_longpress = 0x7f070023;
        public static final int selector_red_gradient_bottom_color = 0x7f070026;
        public static final int selector_red_gradient_top_color = 0x7f070025;
        public static final int status_text_color = 0x7f070012;
        public static final int substatus_text_color = 0x7f070013;
        public static final int tab_caption_text_color = 0x7f070007;
        public static final int tab_caption_text_shadow_color = 0x7f070008;
        public static final int view_rounder_background = 0x7f070033;
        public static final int view_rounder_border = 0x7f070034;
        public static final int window_background = 0x7f070003;
        public static final int window_title_text = 0x7f070001;
        public static final int window_title_text_shadow = 0x7f070002;
    }
    public static final class dimen {
        public static final int rb_big_content_margin = 0x7f090009;
        public static final int rb_big_icon_icon_or_big_icon_label_spacing = 0x7f090005;
        public static final int rb_buttons_spacing = 0x7f090001;
        public static final int rb_dialog_title_margin = 0x7f090000;
        public static final int rb_icon_icon_or_icon_label_spacing = 0x7f090004;
        public static final int rb_list_items_padding = 0x7f090006;
        public static final int rb_list_round_radius = 0x7f09000a;
        public static final int rb_logic_control_group_spacing = 0x7f090003;
        public static final int rb_normal_content_margin = 0x7f090008;
        public static final int rb_other_controls_spacing = 0x7f090002;
        public static final int rb_small_content_margin = 0x7f090007;
        public static final int rb_smileys_selector_horizontal_spacing = 0x7f09000c;
        public static final int rb_smileys_selector_vertical_spacing = 0x7f09000d;
        public static final int rb_view_round_radius = 0x7f09000b;
    }
    public static final class drawable {
        public static final int badge = 0x7f020000;
        public static final int blank = 0x7f020001;
        public static final int btn_default_disabled = 0x7f020002;
        public static final int btn_default_normal = 0x7f020003;
        public static final int btn_default_pressed = 0x7f020004;
        public static final int btn_default_selected = 0x7f020005;
        public static final int btn_dropdown_disabled = 0x7f020006;
        public static final int btn_dropdown_normal = 0x7f020007;
        public static final int btn_dropdown_pressed = 0x7f020008;
        public static final int btn_dropdown_selected = 0x7f020009;
        public static final int btn_gray_cross = 0x7f02000a;
        public static final int btn_green_disabled = 0x7f02000b;
        public static final int btn_green_normal = 0x7f02000c;
        public static final int btn_green_pressed = 0x7f02000d;
        public static final int btn_green_selected = 0x7f02000e;
        public static final int btn_password_default_disabled = 0x7f02000f;
        public static final int btn_password_default_normal = 0x7f020010;
        public static final int btn_password_default_pressed = 0x7f020011;
        public static final int btn_password_default_selected = 0x7f020012;
        public static final int btn_red_cross = 0x7f020013;
        public static final int btn_red_disabled = 0x7f020014;
        public static final int btn_red_normal = 0x7f020015;
        public static final int btn_red_pressed = 0x7f020016;
        public static final int btn_red_selected = 0x7f020017;
        public static final int btn_xstatus_default_disabled = 0x7f020018;
        public static final int btn_xstatus_default_normal = 0x7f020019;
        public static final int btn_xstatus_default_pressed = 0x7f02001a;
        public static final int btn_xstatus_default_selected = 0x7f02001b;
        public static final int chat_popup_no_tail = 0x7f02001c;
        public static final int chat_popup_tail = 0x7f02001d;
        public static final int chats_bar_background = 0x7f02001e;
        public static final int checkbox_disabled = 0x7f02001f;
        public static final int checkbox_normal = 0x7f020020;
        public static final int checkbox_pressed = 0x7f020021;
        public static final int checkbox_selected = 0x7f020022;
        public static final int create_contact = 0x7f020023;
        public static final int default_avatar = 0x7f020024;
        public static final int dropdown_status_disabled = 0x7f020025;
        public static final int dropdown_status_normal = 0x7f020026;
        public static final int dropdown_status_pressed = 0x7f020027;
        public static final int dropdown_status_selected = 0x7f020028;
        public static final int expander_close = 0x7f020029;
        public static final int expander_open = 0x7f02002a;
        public static final int gradient = 0x7f02002b;
        public static final int group_indicator = 0x7f02002c;
        public static final int ic_action_refresh = 0x7f02002d;
        public static final int ic_action_share = 0x7f02002e;
        public static final int ic_launcher_app = 0x7f02002f;
        public static final int ic_menu_archive = 0x7f020030;
        public static final int ic_menu_copy_holo_light = 0x7f020031;
        public static final int ic_menu_end_conversation = 0x7f020032;
        public static final int ic_menu_invite = 0x7f020033;
        public static final int ic_menu_paste_holo_light = 0x7f020034;
        public static final int ic_menu_share_holo_light = 0x7f020035;
        public static final int ic_message_delivered = 0x7f020036;
        public static final int ic_message_incoming = 0x7f020037;
        public static final int ic_message_outgoing = 0x7f020038;
        public static final int ic_st_authwait = 0x7f020039;
        public static final int ic_stat_message = 0x7f02003a;
        public static final int ic_stat_notify_auth_accept = 0x7f02003b;
        public static final int ic_stat_notify_auth_decline = 0x7f02003c;
        public static final int ic_stat_notify_auth_rcvd = 0x7f02003d;
        public static final int ic_stat_notify_msg = 0x7f02003e;
        public static final int ic_stat_qip_service = 0x7f02003f;
        public static final int ic_stat_sys_service = 0x7f020040;
        public static final int icq_stconnect = 0x7f020041;
        public static final int icq_stifa = 0x7f020042;
        public static final int icq_stnotinlist = 0x7f020043;
        public static final int icq_stoffline = 0x7f020044;
        public static final int icq_stonline = 0x7f020045;
        public static final int img_account_types_combo_normal = 0x7f020046;
        public static final int img_account_types_combo_pressed = 0x7f020047;
        public static final int img_green_window_title_background = 0x7f020048;
        public static final int img_wnd_title_background = 0x7f020049;
        public static final int img_wnd_title_button_normal = 0x7f02004a;
        public static final int img_wnd_title_button_pressed = 0x7f02004b;
        public static final int indicator_input_error = 0x7f02004c;
        public static final int input_default_disabled = 0x7f02004d;
        public static final int input_default_normal = 0x7f02004e;
        public static final int input_default_selected = 0x7f02004f;
        public static final int jbrfb_stconnect = 0x7f020050;
        public static final int jbrfb_stnotinlist = 0x7f020051;
        public static final int jbrfb_stoffline = 0x7f020052;
        public static final int jbrfb_stonline = 0x7f020053;
        public static final int jbrgoogle_stconnect = 0x7f020054;
        public static final int jbrgoogle_stifa = 0x7f020055;
        public static final int jbrgoogle_stnotinlist = 0x7f020056;
        public static final int jbrgoogle_stoffline = 0x7f020057;
        public static final int jbrgoogle_stonline = 0x7f020058;
        public static final int jbrlj_stconnect = 0x7f020059;
        public static final int jbrlj_stifa = 0x7f02005a;
        public static final int jbrlj_stnotinlist = 0x7f02005b;
        public static final int jbrlj_stoffline = 0x7f02005c;
        public static final int jbrlj_stonline = 0x7f02005d;
        public static final int jbrqip_stconnect = 0x7f02005e;
        public static final int jbrqip_stifa = 0x7f02005f;
        public static final int jbrqip_stnotinlist = 0x7f020060;
        public static final int jbrqip_stoffline = 0x7f020061;
        public static final int jbrqip_stonline = 0x7f020062;
        public static final int jbrvk_stconnect = 0x7f020063;
        public static final int jbrvk_stnotinlist = 0x7f020064;
        public static final int jbrvk_stoffline = 0x7f020065;
        public static final int jbrvk_stonline = 0x7f020066;
        public static final int jbrxmpp_stconnect = 0x7f020067;
        public static final int jbrxmpp_stifa = 0x7f020068;
        public static final int jbrxmpp_stnotinlist = 0x7f020069;
        public static final int jbrxmpp_stoffline = 0x7f02006a;
        public static final int jbrxmpp_stonline = 0x7f02006b;
        public static final int jbryandex_stconnect = 0x7f02006c;
        public static final int jbryandex_stifa = 0x7f02006d;
        public static final int jbryandex_stnotinlist = 0x7f02006e;
        public static final int jbryandex_stoffline = 0x7f02006f;
        public static final int jbryandex_stonline = 0x7f020070;
        public static final int login_window_bottom_background = 0x7f020071;
        public static final int logo = 0x7f020072;
        public static final int menu_more = 0x7f020073;
        public static final int message_context_button_states = 0x7f020074;
        public static final int mra_stconnect = 0x7f020075;
        public static final int mra_stifa = 0x7f020076;
        public static final int mra_stnotinlist = 0x7f020077;
        public static final int mra_stoffline = 0x7f020078;
        public static final int mra_stonline = 0x7f020079;
        public static final int qip_stathome = 0x7f02007a;
        public static final int qip_statwork = 0x7f02007b;
        public static final int qip_staway = 0x7f02007c;
        public static final int qip_stconnect = 0x7f02007d;
        public static final int qip_stdepression = 0x7f02007e;
        public static final int qip_stdnd = 0x7f02007f;
        public static final int qip_stevil = 0x7f020080;
        public static final int qip_stfreeforchat = 0x7f020081;
        public static final int qip_stifa = 0x7f020082;
        public static final int qip_stinvis = 0x7f020083;
        public static final int qip_stlunch = 0x7f020084;
        public static final int qip_stna = 0x7f020085;
        public static final int qip_stoccupied = 0x7f020086;
        public static final int qip_stoffline = 0x7f020087;
        public static final int qip_stonline = 0x7f020088;
        public static final int radio_btn_active = 0x7f020089;
        public static final int radio_btn_disabled = 0x7f02008a;
        public static final int radio_btn_normal = 0x7f02008b;
        public static final int radio_btn_selected = 0x7f02008c;
        public static final int rb_acc_list_background = 0x7f02008d;
        public static final int rb_account_types_combo = 0x7f02008e;
        public static final int rb_bottom_selector_background = 0x7f02008f;
        public static final int rb_buttonreg = 0x7f020090;
        public static final int rb_buttonreg_disabled = 0x7f020091;
        public static final int rb_buttonreg_pressed = 0x7f020092;
        public static final int rb_buttonreg_selected = 0x7f020093;
        public static final int rb_chat_header_background = 0x7f020094;
        public static final int rb_checkbox_button = 0x7f020095;
        public static final int rb_contact_auth = 0x7f020096;
        public static final int rb_contact_delete = 0x7f020097;
        public static final int rb_contact_meta = 0x7f020098;
        public static final int rb_contact_move = 0x7f020099;
        public static final int rb_contact_privacy = 0x7f02009a;
        public static final int rb_contact_reject = 0x7f02009b;
        public static final int rb_contact_rename = 0x7f02009c;
        public static final int rb_contacts_divider = 0x7f02009d;
        public static final int rb_cross_button = 0x7f02009e;
        public static final int rb_custom_spinner = 0x7f02009f;
        public static final int rb_default_button = 0x7f0200a0;
        public static final int rb_default_list_item_states = 0x7f0200a1;
        public static final int rb_details = 0x7f0200a2;
        public static final int rb_dropdown_arrow = 0x7f0200a3;
        public static final int rb_edit_text = 0x7f0200a4;
        public static final int rb_editors_background = 0x7f0200a5;
        public static final int rb_even_account_background = 0x7f0200a6;
        public static final int rb_even_account_states = 0x7f0200a7;
        public static final int rb_green_button = 0x7f0200a8;
        public static final int rb_green_gradient = 0x7f0200a9;
        public static final int rb_group_background = 0x7f0200aa;
        public static final int rb_list_selector_states = 0x7f0200ab;
        public static final int rb_login_background = 0x7f0200ac;
        public static final int rb_login_tile = 0x7f0200ad;
        public static final int rb_logo = 0x7f0200ae;
        public static final int rb_logo_land = 0x7f0200af;
        public static final int rb_main_background = 0x7f0200b0;
        public static final int rb_main_tile = 0x7f0200b1;
        public static final int rb_modal_dialog_background = 0x7f0200b2;
        public static final int rb_odd_account_background = 0x7f0200b3;
        public static final int rb_odd_account_states = 0x7f0200b4;
        public static final int rb_outgoing_background = 0x7f0200b5;
        public static final int rb_outgoing_background_states = 0x7f0200b6;
        public static final int rb_popup_no_tail = 0x7f0200b7;
        public static final int rb_popup_tail = 0x7f0200b8;
        public static final int rb_qip_icon = 0x7f0200b9;
        public static final int rb_qip_list_selector = 0x7f0200ba;
        public static final int rb_qip_list_selector_longpress = 0x7f0200bb;
        public static final int rb_qip_list_selector_transition = 0x7f0200bc;
        public static final int rb_quad_button = 0x7f0200bd;
        public static final int rb_radio_button = 0x7f0200be;
        public static final int rb_red_button = 0x7f0200bf;
        public static final int rb_red_gradient = 0x7f0200c0;
        public static final int rb_registration_button = 0x7f0200c1;
        public static final int rb_rounded_list_background = 0x7f0200c2;
        public static final int rb_rounded_list_bottom_selector = 0x7f0200c3;
        public static final int rb_rounded_list_default_selector = 0x7f0200c4;
        public static final int rb_rounded_list_single_selector = 0x7f0200c5;
        public static final int rb_rounded_list_top_selector = 0x7f0200c6;
        public static final int rb_service_icon = 0x7f0200c7;
        public static final int rb_single_list_item_states = 0x7f0200c8;
        public static final int rb_splash_background = 0x7f0200c9;
        public static final int rb_splash_tile = 0x7f0200ca;
        public static final int rb_status_button = 0x7f0200cb;
        public static final int rb_status_button_pressed = 0x7f0200cc;
        public static final int rb_status_button_states = 0x7f0200cd;
        public static final int rb_status_control_back = 0x7f0200ce;
        public static final int rb_status_divider = 0x7f0200cf;
        public static final int rb_tab_icon_accounts = 0x7f0200d0;
        public static final int rb_tab_icon_chats = 0x7f0200d1;
        public static final int rb_tab_icon_contacts = 0x7f0200d2;
        public static final int rb_tab_selected_active = 0x7f0200d3;
        public static final int rb_tablet_separator = 0x7f0200d4;
        public static final int rb_top_bar = 0x7f0200d5;
        public static final int rb_transparent_background = 0x7f0200d6;
        public static final int rb_userinfo = 0x7f0200d7;
        public static final int rb_view_rounder_background = 0x7f0200d8;
        public static final int rb_view_rounder_border = 0x7f0200d9;
        public static final int rb_wnd_title_button = 0x7f0200da;
        public static final int search_tab_strip_background = 0x7f0200db;
        public static final int send = 0x7f0200dc;
        public static final int smile = 0x7f0200dd;
        public static final int status_away = 0x7f0200de;
        public static final int status_dnd = 0x7f0200df;
        public static final int status_freeforchat = 0x7f0200e0;
        public static final int status_invisible = 0x7f0200e1;
        public static final int status_na = 0x7f0200e2;
        public static final int status_occupied = 0x7f0200e3;
        public static final int status_offline = 0x7f0200e4;
        public static final int status_online = 0x7f0200e5;
        public static final int tail_bottom = 0x7f0200e6;
        public static final int twitter_stconnect = 0x7f0200e7;
        public static final int twitter_stnotinlist = 0x7f0200e8;
        public static final int twitter_stoffline = 0x7f0200e9;
        public static final int twitter_stonline = 0x7f0200ea;
        public static final int white = 0x7f0200eb;
        public static final int xstatus_angry = 0x7f0200ec;
        public static final int xstatus_at = 0x7f0200ed;
        public static final int xstatus_beer = 0x7f0200ee;
        public static final int xstatus_business = 0x7f0200ef;
        public static final int xstatus_camera = 0x7f0200f0;
        public static final int xstatus_china1 = 0x7f0200f1;
        public static final int xstatus_china2 = 0x7f0200f2;
        public static final int xstatus_china3 = 0x7f0200f3;
        public static final int xstatus_china4 = 0x7f0200f4;
        public static final int xstatus_china5 = 0x7f0200f5;
        public static final int xstatus_coffee = 0x7f0200f6;
        public static final int xstatus_college = 0x7f0200f7;
        public static final int xstatus_de1 = 0x7f0200f8;
        public static final int xstatus_de2 = 0x7f0200f9;
        public static final int xstatus_de3 = 0x7f0200fa;
        public static final int xstatus_duck = 0x7f0200fb;
        public static final int xstatus_eating = 0x7f0200fc;
        public static final int xstatus_engineering = 0x7f0200fd;
        public static final int xstatus_friends = 0x7f0200fe;
        public static final int xstatus_funny = 0x7f0200ff;
        public static final int xstatus_games = 0x7f020100;
        public static final int xstatus_mode = 0x7f020101;
        public static final int xstatus_music = 0x7f020102;
        public static final int xstatus_none = 0x7f020103;
        public static final int xstatus_party = 0x7f020104;
        public static final int xstatus_phone = 0x7f020105;
        public static final int xstatus_ru_journal = 0x7f020106;
        public static final int xstatus_ru_love = 0x7f020107;
        public static final int xstatus_ru_search = 0x7f020108;
        public static final int xstatus_shopping = 0x7f020109;
        public static final int xstatus_sick = 0x7f02010a;
        public static final int xstatus_sleeping = 0x7f02010b;
        public static final int xstatus_surfing = 0x7f02010c;
        public static final int xstatus_thinking = 0x7f02010d;
        public static final int xstatus_tired = 0x7f02010e;
        public static final int xstatus_tv = 0x7f02010f;
        public static final int xstatus_typing = 0x7f020110;
    }
    public static final class id {
        public static final int account_info_fragments_place = 0x7f0a003c;
        public static final int account_info_name_input = 0x7f0a0036;
        public static final int account_info_nickname_input = 0x7f0a0035;
        public static final int account_info_surname_input = 0x7f0a0037;
        public static final int account_info_title_btn_info = 0x7f0a003a;
        public static final int account_info_title_btn_settings = 0x7f0a003b;
        public static final int account_info_view_btn_edit = 0x7f0a003e;
        public static final int account_type_icon = 0x7f0a0046;
        public static final int account_type_label = 0x7f0a0047;
        public static final int account_type_radio = 0x7f0a0048;
        public static final int auth_decline = 0x7f0a000f;
        public static final int auth_grant = 0x7f0a000e;
        public static final int auth_msg = 0x7f0a000b;
        public static final int auto = 0x7f0a0000;
        public static final int button1 = 0x7f0a0038;
        public static final int button2 = 0x7f0a0039;
        public static final int button_add_account = 0x7f0a004d;
        public static final int button_back = 0x7f0a009b;
        public static final int button_cancel = 0x7f0a0005;
        public static final int button_check = 0x7f0a00a8;
        public static final int button_cite = 0x7f0a001c;
        public static final int button_close = 0x7f0a0030;
        public static final int button_copy = 0x7f0a001b;
        public static final int button_edit_meta = 0x7f0a009a;
        public static final int button_okay = 0x7f0a0004;
        public static final int button_quit_qip = 0x7f0a004e;
        public static final int button_retry = 0x7f0a001e;
        public static final int button_search = 0x7f0a00fd;
        public static final int button_send = 0x7f0a0074;
        public static final int button_share = 0x7f0a001d;
        public static final int button_smileys = 0x7f0a0073;
        public static final int chat_item_auth = 0x7f0a0007;
        public static final int chat_item_msg = 0x7f0a0010;
        public static final int checkBox = 0x7f0a0021;
        public static final int check_custom_server = 0x7f0a0093;
        public static final int check_default_icq = 0x7f0a008c;
        public static final int check_default_jabber = 0x7f0a005e;
        public static final int check_email_notify = 0x7f0a00bc;
        public static final int check_option = 0x7f0a007b;
        public static final int check_selected = 0x7f0a0107;
        public static final int check_use_compression = 0x7f0a00f0;
        public static final int check_use_file_proxy = 0x7f0a00f1;
        public static final int check_use_ssl = 0x7f0a00ef;
        public static final int content = 0x7f0a006c;
        public static final int drawer_smileys = 0x7f0a006b;
        public static final int edit_contact_find = 0x7f0a009f;
        public static final int edit_contact_find_cancel = 0x7f0a00a0;
        public static final int edit_contact_name = 0x7f0a00c2;
        public static final int edit_country = 0x7f0a0104;
        public static final int edit_description = 0x7f0a0088;
        public static final int edit_email = 0x7f0a00fe;
        public static final int edit_file_proxy = 0x7f0a00f3;
        public static final int edit_first_name = 0x7f0a00fb;
        public static final int edit_group_name = 0x7f0a00c3;
        public static final int edit_group_title = 0x7f0a005c;
        public static final int edit_jid = 0x7f0a0105;
        public static final int edit_last_name = 0x7f0a00fc;
        public static final int edit_login = 0x7f0a0053;
        public static final int edit_nickname = 0x7f0a00fa;
        public static final int edit_password = 0x7f0a0054;
        public static final int edit_port = 0x7f0a0090;
        public static final int edit_reason = 0x7f0a00f5;
        public static final int edit_resource = 0x7f0a00ee;
        public static final int edit_search = 0x7f0a0023;
        public static final int edit_server = 0x7f0a008e;
        public static final int edit_title = 0x7f0a0087;
        public static final int edit_uin = 0x7f0a0057;
        public static final int elist_contacts = 0x7f0a007e;
        public static final int fragment_accounts = 0x7f0a004f;
        public static final int fragment_chat = 0x7f0a0076;
        public static final int fragment_chats = 0x7f0a0079;
        public static final int fragment_contacts = 0x7f0a0080;
        public static final int fragment_current_chat = 0x7f0a0026;
        public static final int fragment_info = 0x7f0a005d;
        public static final int fragment_search_results = 0x7f0a0027;
        public static final int grid_actions = 0x7f0a00ea;
        public static final int grid_smileys = 0x7f0a006f;
        public static final int grid_xstatuses = 0x7f0a0085;
        public static final int handle = 0x7f0a006d;
        public static final int imageView1 = 0x7f0a0033;
        public static final int image_action_icon = 0x7f0a0031;
        public static final int image_avatar = 0x7f0a0045;
        public static final int image_contact_icon = 0x7f0a0061;
        public static final int image_contact_over_icon = 0x7f0a0062;
        public static final int image_details_icon = 0x7f0a009c;
        public static final int image_item_icon = 0x7f0a0091;
        public static final int image_logo = 0x7f0a00cd;
        public static final int image_protocol_icon = 0x7f0a0040;
        public static final int image_qip_icon = 0x7f0a002a;
        public static final int image_star_icon = 0x7f0a0017;
        public static final int image_status = 0x7f0a00d2;
        public static final int image_status_over = 0x7f0a00d3;
        public static final int image_status_over_icon = 0x7f0a0041;
        public static final int image_status_over_picture = 0x7f0a00d8;
        public static final int image_status_picture = 0x7f0a00d7;
        public static final int image_tail = 0x7f0a001f;
        public static final int image_tail_bottom = 0x7f0a0020;
        public static final int image_userinfo = 0x7f0a0067;
        public static final int image_xstatus = 0x7f0a0063;
        public static final int image_xstatus_indicator = 0x7f0a00f4;
        public static final int label_account = 0x7f0a0058;
        public static final int label_contact_name = 0x7f0a0065;
        public static final int label_contact_status = 0x7f0a0066;
        public static final int label_dialog_title = 0x7f0a0051;
        public static final int label_file_proxy = 0x7f0a00f2;
        public static final int label_group = 0x7f0a005a;
        public static final int label_group_counts = 0x7f0a008b;
        public static final int label_group_name = 0x7f0a008a;
        public static final int label_no_settings = 0x7f0a0089;
        public static final int label_port = 0x7f0a008f;
        public static final int label_protocol_status = 0x7f0a0044;
        public static final int label_protocol_title = 0x7f0a0043;
        public static final int label_resource = 0x7f0a00ed;
        public static final int label_server = 0x7f0a008d;
        public static final int label_uin = 0x7f0a0056;
        public static final int layout_action_buttons = 0x7f0a001a;
        public static final int layout_all_data = 0x7f0a0097;
        public static final int layout_animated_area = 0x7f0a0029;
        public static final int layout_auth_buttons = 0x7f0a000d;
        public static final int layout_chat = 0x7f0a0075;
        public static final int layout_chat_buttons = 0x7f0a0072;
        public static final int layout_chats_fragment = 0x7f0a0077;
        public static final int layout_contact_icon = 0x7f0a0060;
        public static final int layout_contact_info = 0x7f0a0064;
        public static final int layout_contact_root = 0x7f0a0106;
        public static final int layout_contacts = 0x7f0a007d;
        public static final int layout_count_chars = 0x7f0a0070;
        public static final int layout_extended = 0x7f0a00e8;
        public static final int layout_extended_wrapper = 0x7f0a00e6;
        public static final int layout_filler = 0x7f0a004c;
        public static final int layout_fragments = 0x7f0a009e;
        public static final int layout_icon_or_progress = 0x7f0a0012;
        public static final int layout_icons_wrapper = 0x7f0a003f;
        public static final int layout_indicators = 0x7f0a00ce;
        public static final int layout_info_header = 0x7f0a0099;
        public static final int layout_list_and_smileys = 0x7f0a0069;
        public static final int layout_meta_fragment = 0x7f0a0098;
        public static final int layout_meta_list_stub = 0x7f0a00a1;
        public static final int layout_nickname = 0x7f0a0008;
        public static final int layout_padder = 0x7f0a0015;
        public static final int layout_pictures = 0x7f0a00d6;
        public static final int layout_popup_content = 0x7f0a0019;
        public static final int layout_primary = 0x7f0a0055;
        public static final int layout_protocol_texts = 0x7f0a0042;
        public static final int layout_radio_offline = 0x7f0a00d1;
        public static final int layout_splash_root = 0x7f0a00cc;
        public static final int layout_status_button_captions = 0x7f0a00d9;
        public static final int layout_status_buttons = 0x7f0a0049;
        public static final int layout_status_icons = 0x7f0a0108;
        public static final int layout_tail = 0x7f0a0018;
        public static final int layout_texts = 0x7f0a0086;
        public static final int layout_top_bar = 0x7f0a0094;
        public static final int layout_top_chat_bar = 0x7f0a005f;
        public static final int left = 0x7f0a0002;
        public static final int line_drawer = 0x7f0a0016;
        public static final int list_accounts = 0x7f0a00c4;
        public static final int list_childs = 0x7f0a0022;
        public static final int list_content = 0x7f0a00dc;
        public static final int list_groups = 0x7f0a00c5;
        public static final int list_results = 0x7f0a0024;
        public static final int login_widow_forgot_pass = 0x7f0a00b5;
        public static final int login_window_enter_via_phone = 0x7f0a00bb;
        public static final int login_window_enter_via_profile = 0x7f0a00b7;
        public static final int login_window_login = 0x7f0a00b9;
        public static final int login_window_login_btn = 0x7f0a00ba;
        public static final int login_window_register_btn = 0x7f0a00b8;
        public static final int login_window_pass = 0x7f0a00b4;
        public static final int menu_copy = 0x7f0a0113;
        public static final int menu_item_about = 0x7f0a011e;
        public static final int menu_item_add_account = 0x7f0a0119;
        public static final int menu_item_add_contact = 0x7f0a011a;
        public static final int menu_item_add_group = 0x7f0a011b;
        public static final int menu_item_close_chat = 0x7f0a0118;
        public static final int menu_item_contact_info = 0x7f0a0117;
        public static final int menu_item_delete_message = 0x7f0a0116;
        public static final int menu_item_search = 0x7f0a011c;
        public static final int menu_item_options = 0x7f0a011d;
        public static final int menu_item_exit = 0x7f0a011f;
        public static final int menu_quote = 0x7f0a0114;
        public static final int menu_share = 0x7f0a0115;
        public static final int message_header_block = 0x7f0a0011;
        public static final int middle = 0x7f0a0003;
        public static final int mode_switcher = 0x7f0a0084;
        public static final int msg_icon = 0x7f0a0013;
        public static final int msg_nick = 0x7f0a0009;
        public static final int msg_text = 0x7f0a000c;
        public static final int msg_time = 0x7f0a000a;
        public static final int pager_searches = 0x7f0a00f7;
        public static final int pager_tabs = 0x7f0a0028;
        public static final int pass_tools_wnd_btn_back = 0x7f0a00ac;
        public static final int pass_tools_wnd_btn_next = 0x7f0a00ab;
        public static final int pass_tools_wnd_in = 0x7f0a00aa;
        public static final int phone_binder_window_country = 0x7f0a00ad;
        public static final int phone_binder_wnd_btn_back = 0x7f0a00af;
        public static final int phone_binder_wnd_btn_next = 0x7f0a00b0;
        public static final int phone_binder_wnd_in = 0x7f0a00ae;
        public static final int phone_login_window_countries = 0x7f0a00b2;
        public static final int phone_login_window_next_btn = 0x7f0a00b6;
        public static final int phone_login_window_phone_number = 0x7f0a00b3;
        public static final int preview_area = 0x7f0a010e;
        public static final int progress_layout = 0x7f0a00b1;
        public static final int progress_loading = 0x7f0a0112;
        public static final int progress_loading_app = 0x7f0a00d0;
        public static final int progress_loading_chat = 0x7f0a0068;
        public static final int progress_loading_info = 0x7f0a00e2;
        public static final int progress_sending = 0x7f0a0014;
        public static final int qip_fragment_accounts = 0x7f0a0050;
        public static final int qip_fragment_chats = 0x7f0a007a;
        public static final int qip_fragment_contacts = 0x7f0a0081;
        public static final int radio_custom = 0x7f0a00a6;
        public static final int radio_default = 0x7f0a00a5;
        public static final int radio_mute = 0x7f0a00a4;
        public static final int radio_status = 0x7f0a00d5;
        public static final int radio_ui_auto = 0x7f0a00df;
        public static final int radio_ui_day = 0x7f0a00e0;
        public static final int radio_ui_night = 0x7f0a00e1;
        public static final int radios_sound = 0x7f0a00a3;
        public static final int rb_custom_spinner_dropdown_list = 0x7f0a0082;
        public static final int register_window_back_btn = 0x7f0a00c0;
        public static final int register_window_countries = 0x7f0a00bd;
        public static final int register_window_next_btn = 0x7f0a00c1;
        public static final int register_window_pass = 0x7f0a00bf;
        public static final int register_window_phone_number = 0x7f0a00be;
        public static final int rgroup_uimode = 0x7f0a00de;
        public static final int right = 0x7f0a0001;
        public static final int scroll_extended = 0x7f0a00e7;
        public static final int scroll_info = 0x7f0a002e;
        public static final int scroll_on_big_screens = 0x7f0a00dd;
        public static final int scroll_settings = 0x7f0a00a2;
        public static final int scroll_statuses = 0x7f0a0083;
        public static final int scroller = 0x7f0a00f9;
        public static final int seek_size = 0x7f0a0110;
        public static final int seek_slider = 0x7f0a00c7;
        public static final int seek_vibration = 0x7f0a00a7;
        public static final int selector_status = 0x7f0a004a;
        public static final int selector_xstatus = 0x7f0a004b;
        public static final int slate_item_img_main = 0x7f0a0109;
        public static final int slate_item_img_misc = 0x7f0a010b;
        public static final int slate_item_img_over = 0x7f0a010a;
        public static final int slate_item_txt_state = 0x7f0a010d;
        public static final int slate_item_txt_title = 0x7f0a010c;
        public static final int sms_catcher_phone_label = 0x7f0a00c8;
        public static final int sms_catcher_wnd_btn_back = 0x7f0a00ca;
        public static final int sms_catcher_wnd_btn_next = 0x7f0a00cb;
        public static final int sms_catcher_wnd_in = 0x7f0a00c9;
        public static final int spinner_account = 0x7f0a0059;
        public static final int spinner_group = 0x7f0a005b;
        public static final int spinner_type = 0x7f0a0052;
        public static final int spinner_zodiac = 0x7f0a00ff;
        public static final int static_divider = 0x7f0a0025;
        public static final int strip_searches = 0x7f0a00f8;
        public static final int switcher_tabs = 0x7f0a0096;
        public static final int text_about_qip = 0x7f0a002f;
        public static final int text_account = 0x7f0a00f6;
        public static final int text_account_uin = 0x7f0a00e4;
        public static final int text_action_name = 0x7f0a0032;
        public static final int text_additional = 0x7f0a0102;
        public static final int text_app_name = 0x7f0a002b;
        public static final int text_app_version = 0x7f0a002c;
        public static final int text_copyright = 0x7f0a002d;
        public static final int text_count_chars = 0x7f0a0071;
        public static final int text_current_contacts = 0x7f0a007c;
        public static final int text_display_name = 0x7f0a00e3;
        public static final int text_empty_stub = 0x7f0a0078;
        public static final int text_info_caption = 0x7f0a009d;
        public static final int text_item_caption = 0x7f0a0092;
        public static final int text_item_title = 0x7f0a00eb;
        public static final int text_item_value = 0x7f0a00ec;
        public static final int text_loading_status = 0x7f0a00cf;
        public static final int text_message = 0x7f0a0006;
        public static final int text_nickname = 0x7f0a0100;
        public static final int text_no_contacts = 0x7f0a007f;
        public static final int text_no_extended_info = 0x7f0a00e9;
        public static final int text_no_messages = 0x7f0a006a;
        public static final int text_no_results = 0x7f0a0103;
        public static final int text_option = 0x7f0a0034;
        public static final int text_preview = 0x7f0a010f;
        public static final int text_real_name = 0x7f0a003d;
        public static final int text_slider_value = 0x7f0a00c6;
        public static final int text_smileys = 0x7f0a006e;
        public static final int text_status = 0x7f0a00d4;
        public static final int text_status_extended = 0x7f0a00db;
        public static final int text_status_main = 0x7f0a00da;
        public static final int text_tab_caption = 0x7f0a0095;
        public static final int text_uin = 0x7f0a0101;
        public static final int userinfo_parent = 0x7f0a00e5;
        public static final int web_content = 0x7f0a0111;
        public static final int window_title_label = 0x7f0a00a9;
    }
    public static final class integer {
        public static final int rb_actions_num_columns = 0x7f080002;
        public static final int rb_smileys_num_columns = 0x7f080001;
        public static final int rb_xstatus_num_columns = 0x7f080000;
    }
    public static final class layout {
        public static final int buttons_okay_cancel = 0x7f030000;
        public static final int chat_input_field = 0x7f030001;
        public static final int chat_item_auth = 0x7f030002;
        public static final int chat_item_msg = 0x7f030003;
        public static final int chat_item_status = 0x7f030004;
        public static final int chat_message_options = 0x7f030005;
        public static final int checked_contact_item = 0x7f030006;
        public static final int childs_fragment = 0x7f030007;
        public static final int cl_search_results_activity = 0x7f030008;
        public static final int main_area_layout = 0x7f030009;
        public static final int main_tabs_layout = 0x7f03000a;
        public static final int rb_about_layout = 0x7f03000b;
        public static final int rb_account_action_layout = 0x7f03000c;
        public static final int rb_account_info_editor_fragment = 0x7f03000d;
        public static final int rb_account_info_layout = 0x7f03000e;
        public static final int rb_account_info_view_fragment = 0x7f03000f;
        public static final int rb_account_list_item = 0x7f030010;
        public static final int rb_account_type_list_item = 0x7f030011;
        public static final int rb_accounts_fragment = 0x7f030012;
        public static final int rb_accounts_layout = 0x7f030013;
        public static final int rb_add_account_dialog = 0x7f030014;
        public static final int rb_add_contact_dialog = 0x7f030015;
        public static final int rb_add_group_dialog = 0x7f030016;
        public static final int rb_base_account_settings_fragment = 0x7f030017;
        public static final int rb_chat_fragment = 0x7f030018;
        public static final int rb_chat_screen = 0x7f030019;
        public static final int rb_chats_fragment = 0x7f03001a;
        public static final int rb_chats_layout = 0x7f03001b;
        public static final int rb_contact_options_item = 0x7f03001c;
        public static final int rb_contacts_fragment = 0x7f03001d;
        public static final int rb_contacts_layout = 0x7f03001e;
        public static final int rb_custom_spinner_dropdown = 0x7f03001f;
        public static final int rb_dialog_change_status_grid = 0x7f030020;
        public static final int rb_dialog_xstatus = 0x7f030021;
        public static final int rb_empty_account_settings_fragment = 0x7f030022;
        public static final int rb_friends_search_window = 0x7f030023;
        public static final int rb_group = 0x7f030024;
        public static final int rb_icq_account_settings_fragment = 0x7f030025;
        public static final int rb_image_grid_tem = 0x7f030026;
        public static final int rb_jabber_account_settings_fragment = 0x7f030027;
        public static final int rb_list_item_with_icon = 0x7f030028;
        public static final int rb_main_screen = 0x7f030029;
        public static final int rb_metacontact_editor = 0x7f03002a;
        public static final int rb_metacontact_editor_fragment = 0x7f03002b;
        public static final int rb_move_contact_dialog = 0x7f03002c;
        public static final int rb_notification_preference_dialog = 0x7f03002d;
        public static final int rb_pass_tools_window = 0x7f03002e;
        public static final int rb_phone_binder_window = 0x7f03002f;
        public static final int rb_phone_login_window = 0x7f030030;
        public static final int rb_profile_login_window = 0x7f030031;
        public static final int rb_qip_account_settings_fragment = 0x7f030032;
        public static final int rb_registration_window = 0x7f030033;
        public static final int rb_rename_contact_dialog = 0x7f030034;
        public static final int rb_rename_group_dialog = 0x7f030035;
        public static final int rb_select_account_dialog = 0x7f030036;
        public static final int rb_select_group_dialog = 0x7f030037;
        public static final int rb_slider_dialog = 0x7f030038;
        public static final int rb_sms_catcher_window = 0x7f030039;
        public static final int rb_start_screen = 0x7f03003a;
        public static final int rb_status_chooser_item = 0x7f03003b;
        public static final int rb_status_control = 0x7f03003c;
        public static final int rb_tablet_menu_item = 0x7f03003d;
        public static final int rb_toolbar_popup_window = 0x7f03003e;
        public static final int rb_twitter_account_settings_fragment = 0x7f03003f;
        public static final int rb_uimode_dialog = 0x7f030040;
        public static final int rb_userinfo_content = 0x7f030041;
        public static final int rb_userinfo_fragment = 0x7f030042;
        public static final int rb_userinfo_item = 0x7f030043;
        public static final int rb_userinfo_screen = 0x7f030044;
        public static final int rb_xmpp_account_settings_fragment = 0x7f030045;
        public static final int rb_xstatus_control = 0x7f030046;
        public static final int reason_dialog = 0x7f030047;
        public static final int search_activity = 0x7f030048;
        public static final int search_icq_advanced_fragment = 0x7f030049;
        public static final int search_icq_email_fragment = 0x7f03004a;
        public static final int search_icq_uin_fragment = 0x7f03004b;
        public static final int search_mra_advanced_fragment = 0x7f03004c;
        public static final int search_result_item = 0x7f03004d;
        public static final int search_results_activity = 0x7f03004e;
        public static final int search_results_fragment = 0x7f03004f;
        public static final int search_xmpp_advanced_fragment = 0x7f030050;
        public static final int search_xmpp_jid_fragment = 0x7f030051;
        public static final int slate_contact = 0x7f030052;
        public static final int text_size_dialog = 0x7f030053;
        public static final int web_dialog = 0x7f030054;
    }
    public static final class menu {
        public static final int chat_context_menu = 0x7f100000;
        public static final int rb_chat_screen_menu = 0x7f100001;
        public static final int rb_main_screen_menu = 0x7f100002;
    }
    public static final class plurals {
        public static final int days_count = 0x7f0c000a;
        public static final int rb_adding_contacts = 0x7f0c0003;
        public static final int rb_attached_audios_count = 0x7f0c0007;
        public static final int rb_attached_documents_count = 0x7f0c0009;
        public static final int rb_attached_images_count = 0x7f0c0006;
        public static final int rb_attached_videos_count = 0x7f0c0008;
        public static final int rb_history_length_mask = 0x7f0c0001;
        public static final int rb_messages_count_mask = 0x7f0c0002;
        public static final int rb_minutes_count_mask = 0x7f0c0000;
        public static final int rb_removing_contacts = 0x7f0c0004;
        public static final int rb_symbols_count_mask = 0x7f0c0005;
    }
    public static final class raw {
        public static final int auth_granted = 0x7f060000;
        public static final int auth_requested = 0x7f060001;
        public static final int incoming = 0x7f060002;
        public static final int online = 0x7f060003;
        public static final int outgoing = 0x7f060004;
    }
    public static final class string {
        public static final int app_name = 0x7f0b0030;
        public static final int auth_declined = 0x7f0b0004;
        public static final int auth_granted = 0x7f0b0003;
        public static final int auth_received = 0x7f0b0001;
        public static final int auth_request = 0x7f0b0005;
        public static final int auth_sent = 0x7f0b0002;
        public static final int find = 0x7f0b0194;
        public static final int javascript_login_to_facebook = 0x7f0b0221;
        public static final int misc_accounts_list_title = 0x7f0b0034;
        public static final int misc_address_book = 0x7f0b001e;
        public static final int misc_address_book_cleaned = 0x7f0b001a;
        public static final int misc_global_status_title = 0x7f0b0015;
        public static final int misc_has_important_message = 0x7f0b0035;
        public static final int misc_local_user = 0x7f0b0033;
        public static final int misc_message_copied = 0x7f0b001b;
        public static final int misc_no_additional = 0x7f0b0021;
        public static final int misc_no_chats_description = 0x7f0b0016;
        public static final int misc_no_contacts_description = 0x7f0b0017;
        public static final int misc_no_messages_description = 0x7f0b0018;
        public static final int misc_no_name = 0x7f0b0020;
        public static final int misc_no_results_description = 0x7f0b0019;
        public static final int misc_not_in_list = 0x7f0b001f;
        public static final int misc_offliners = 0x7f0b001d;
        public static final int misc_onliners = 0x7f0b001c;
        public static final int misc_qip_receiver = 0x7f0b01df;
        public static final int network_facebook = 0x7f0b017d;
        public static final int network_gtalk = 0x7f0b0182;
        public static final int network_icq = 0x7f0b0179;
        public static final int network_jabber = 0x7f0b017a;
        public static final int network_livejournal = 0x7f0b017f;
        public static final int network_mailru = 0x7f0b017c;
        public static final int network_qip = 0x7f0b0181;
        public static final int network_twitter = 0x7f0b017b;
        public static final int network_vkontakte = 0x7f0b017e;
        public static final int network_yandex = 0x7f0b0180;
        public static final int none = 0x7f0b021a;
        public static final int quote_format = 0x7f0b0222;
        public static final int rating_failed = 0x7f0b01b4;
        public static final int rating_promo = 0x7f0b01b3;
        public static final int rb_account_info_edit_cancel = 0x7f0b015f;
        public static final int rb_account_info_edit_name = 0x7f0b015d;
        public static final int rb_account_info_edit_nickname = 0x7f0b015c;
        public static final int rb_account_info_edit_save = 0x7f0b015e;
        public static final int rb_account_info_edit_surname = 0x7f0b01a6;
        public static final int rb_account_info_view_edit = 0x7f0b015b;
        public static final int rb_account_info_view_email = 0x7f0b0159;
        public static final int rb_account_info_view_tel = 0x7f0b0158;
        public static final int rb_account_info_view_web = 0x7f0b015a;
        public static final int rb_accounts_in_meta = 0x7f0b01af;
        public static final int rb_action_auth = 0x7f0b0105;
        public static final int rb_action_delete = 0x7f0b0102;
        public static final int rb_action_meta = 0x7f0b0108;
        public static final int rb_action_move = 0x7f0b0104;
        public static final int rb_action_privacy = 0x7f0b0107;
        public static final int rb_action_reject = 0x7f0b0106;
        public static final int rb_action_rename = 0x7f0b0103;
        public static final int rb_actual_country_codes_asset = 0x7f0b0220;
        public static final int rb_all_contacts = 0x7f0b002f;
        public static final int rb_antispam_default_answer = 0x7f0b0187;
        public static final int rb_antispam_default_confirm = 0x7f0b0188;
        public static final int rb_antispam_default_question = 0x7f0b0186;
        public static final int rb_application_copyright = 0x7f0b0024;
        public static final int rb_application_description = 0x7f0b0025;
        public static final int rb_application_version = 0x7f0b0023;
        public static final int rb_attachment_audio = 0x7f0b0192;
        public static final int rb_attachment_document = 0x7f0b0193;
        public static final int rb_attachment_image = 0x7f0b0191;
        public static final int rb_attachment_prefix = 0x7f0b0190;
        public static final int rb_attachment_separator = 0x7f0b018f;
        public static final int rb_attachments_format = 0x7f0b018e;
        public static final int rb_button_add_account = 0x7f0b00fe;
        public static final int rb_button_cancel = 0x7f0b00f2;
        public static final int rb_button_cite = 0x7f0b00fb;
        public static final int rb_button_close = 0x7f0b00f1;
        public static final int rb_button_copy = 0x7f0b00fa;
        public static final int rb_button_decline = 0x7f0b0100;
        public static final int rb_button_delete = 0x7f0b00f9;
        public static final int rb_button_grant = 0x7f0b00ff;
        public static final int rb_button_later = 0x7f0b00f6;
        public static final int rb_button_no = 0x7f0b00f5;
        public static final int rb_button_no_thanks = 0x7f0b00f7;
        public static final int rb_button_okay = 0x7f0b00f3;
        public static final int rb_button_rate = 0x7f0b00f8;
        public static final int rb_button_search = 0x7f0b0101;
        public static final int rb_button_share = 0x7f0b00fc;
        public static final int rb_button_test = 0x7f0b00fd;
        public static final int rb_button_yes = 0x7f0b00f4;
        public static final int rb_check_use_custom_server = 0x7f0b0199;
        public static final int rb_check_use_defaults = 0x7f0b00dc;
        public static final int rb_check_use_file_proxy = 0x7f0b019a;
        public static final int rb_contacts_in_meta = 0x7f0b0195;
        public static final int rb_date_far_format = 0x7f0b018c;
        public static final int rb_date_near_format = 0x7f0b018b;
        public static final int rb_date_today_format = 0x7f0b0189;
        public static final int rb_date_yesterday_format = 0x7f0b018a;
        public static final int rb_default_jabber_port = 0x7f0b0219;
        public static final int rb_dialog_auth_reason = 0x7f0b011a;
        public static final int rb_dialog_change_xstatus = 0x7f0b0000;
        public static final int rb_dialog_create_account = 0x7f0b0116;
        public static final int rb_dialog_move_contact = 0x7f0b0118;
        public static final int rb_dialog_rename_contact = 0x7f0b0117;
        public static final int rb_dialog_rename_group = 0x7f0b0119;
        public static final int rb_e_mail = 0x7f0b019d;
        public static final int rb_email_notify = 0x7f0b019c;
        public static final int rb_error_account_already_exists = 0x7f0b0129;
        public static final int rb_error_account_not_connected = 0x7f0b012b;
        public static final int rb_error_auth_failed = 0x7f0b0135;
        public static final int rb_error_bad_credentials = 0x7f0b0123;
        public static final int rb_error_bad_email = 0x7f0b013a;
        public static final int rb_error_bad_login = 0x7f0b0122;
        public static final int rb_error_contact_already_exists = 0x7f0b012a;
        public static final int rb_error_empty_contact_name = 0x7f0b012c;
        public static final int rb_error_empty_contact_new_name = 0x7f0b0120;
        public static final int rb_error_empty_email = 0x7f0b0139;
        public static final int rb_error_empty_group_title = 0x7f0b0126;
        public static final int rb_error_empty_login = 0x7f0b011e;
        public static final int rb_error_empty_password = 0x7f0b011f;
        public static final int rb_error_empty_validator = 0x7f0b014e;
        public static final int rb_error_facebook_bad_id = 0x7f0b0155;
        public static final int rb_error_facebook_contact_bad_id = 0x7f0b0156;
        public static final int rb_error_feature_not_implemented = 0x7f0b011c;
        public static final int rb_error_google_bad_id = 0x7f0b0141;
        public static final int rb_error_google_contact_bad_id = 0x7f0b0142;
        public static final int rb_error_group_already_exists = 0x7f0b0127;
        public static final int rb_error_group_not_created = 0x7f0b0128;
        public static final int rb_error_icq_bad_port = 0x7f0b0147;
        public static final int rb_error_icq_bad_server = 0x7f0b0146;
        public static final int rb_error_icq_bad_uin = 0x7f0b0143;
        public static final int rb_error_icq_conflict = 0x7f0b0149;
        public static final int rb_error_icq_contact_bad_uin = 0x7f0b0144;
        public static final int rb_error_icq_contact_wrong_uin_length = 0x7f0b0145;
        public static final int rb_error_icq_limit_exceed = 0x7f0b0148;
        public static final int rb_error_incorrect_phone = 0x7f0b0121;
        public static final int rb_error_jabber_bad_jid = 0x7f0b013b;
        public static final int rb_error_jabber_bad_port = 0x7f0b013d;
        public static final int rb_error_jabber_bad_server = 0x7f0b013c;
        public static final int rb_error_lj_bad_login = 0x7f0b014c;
        public static final int rb_error_lj_contact_bad_login = 0x7f0b014d;
        public static final int rb_error_locked_account = 0x7f0b012d;
        public static final int rb_error_message_html = 0x7f0b021b;
        public static final int rb_error_mra_bad_login = 0x7f0b014a;
        public static final int rb_error_mra_contact_bad_login = 0x7f0b014b;
        public static final int rb_error_no_search_criteria = 0x7f0b0136;
        public static final int rb_error_operation_timeout = 0x7f0b011d;
        public static final int rb_error_phone_register_api = 0x7f0b012f;
        public static final int rb_error_phone_register_failed = 0x7f0b012e;
        public static final int rb_error_phone_register_limit_exceeded = 0x7f0b0131;
        public static final int rb_error_phone_register_no_code = 0x7f0b0133;
        public static final int rb_error_phone_register_pass_length = 0x7f0b0130;
        public static final int rb_error_phone_register_wrong_code = 0x7f0b0132;
        public static final int rb_error_qip_bad_domain = 0x7f0b013f;
        public static final int rb_error_qip_bad_login = 0x7f0b013e;
        public static final int rb_error_qip_contact_bad_id = 0x7f0b0140;
        public static final int rb_error_search_failed = 0x7f0b0134;
        public static final int rb_error_too_short_password = 0x7f0b0124;
        public static final int rb_error_twitter_bad_id = 0x7f0b0153;
        public static final int rb_error_twitter_contact_bad_id = 0x7f0b0154;
        public static final int rb_error_unable_to_clean_phones = 0x7f0b0137;
        public static final int rb_error_unable_to_connect = 0x7f0b0125;
        public static final int rb_error_unknown_error = 0x7f0b011b;
        public static final int rb_error_vkontakte_bad_id = 0x7f0b0151;
        public static final int rb_error_vkontakte_contact_bad_id = 0x7f0b0152;
        public static final int rb_error_yandex_bad_id = 0x7f0b014f;
        public static final int rb_error_yandex_contact_bad_id = 0x7f0b0150;
        public static final int rb_full_application_name = 0x7f0b0022;
        public static final int rb_hint_display_as = 0x7f0b00ee;
        public static final int rb_hint_email = 0x7f0b00dd;
        public static final int rb_hint_group_title = 0x7f0b00ed;
        public static final int rb_hint_password = 0x7f0b00e8;
        public static final int rb_hint_port = 0x7f0b00ea;
        public static final int rb_hint_resource = 0x7f0b00eb;
        public static final int rb_hint_search = 0x7f0b00ef;
        public static final int rb_hint_server = 0x7f0b00e9;
        public static final int rb_hint_status_message = 0x7f0b00ec;
        public static final int rb_hint_uin_facebook = 0x7f0b00e2;
        public static final int rb_hint_uin_google = 0x7f0b00e3;
        public static final int rb_hint_uin_icq = 0x7f0b00df;
        public static final int rb_hint_uin_jabber = 0x7f0b00e0;
        public static final int rb_hint_uin_livejournal = 0x7f0b00e7;
        public static final int rb_hint_uin_mra = 0x7f0b00e4;
        public static final int rb_hint_uin_qip = 0x7f0b00de;
        public static final int rb_hint_uin_twitter = 0x7f0b00e5;
        public static final int rb_hint_uin_vk = 0x7f0b00e1;
        public static final int rb_hint_uin_yandex = 0x7f0b00e6;
        public static final int rb_home = 0x7f0b01ab;
        public static final int rb_important_message_html = 0x7f0b021c;
        public static final int rb_info_nickname = 0x7f0b00f0;
        public static final int rb_init_status_importing = 0x7f0b0029;
        public static final int rb_init_status_loading = 0x7f0b0026;
        public static final int rb_init_status_loading_smileys = 0x7f0b0028;
        public static final int rb_init_status_logging_in = 0x7f0b002a;
        public static final int rb_init_status_ready = 0x7f0b002b;
        public static final int rb_init_status_reloading = 0x7f0b0027;
        public static final int rb_label_age = 0x7f0b00bc;
        public static final int rb_label_contact_info = 0x7f0b00c5;
        public static final int rb_label_country = 0x7f0b00b9;
        public static final int rb_label_file_proxy = 0x7f0b019b;
        public static final int rb_label_first_name = 0x7f0b00b7;
        public static final int rb_label_gender = 0x7f0b00ba;
        public static final int rb_label_group = 0x7f0b00b5;
        public static final int rb_label_last_name = 0x7f0b00b8;
        public static final int rb_label_login = 0x7f0b00b4;
        public static final int rb_label_nickname = 0x7f0b00b6;
        public static final int rb_label_no_info = 0x7f0b00c6;
        public static final int rb_label_password = 0x7f0b00bd;
        public static final int rb_label_port = 0x7f0b00c2;
        public static final int rb_label_resource = 0x7f0b00c3;
        public static final int rb_label_server = 0x7f0b00c1;
        public static final int rb_label_smileys = 0x7f0b00c4;
        public static final int rb_label_sound = 0x7f0b00c8;
        public static final int rb_label_status = 0x7f0b00c7;
        public static final int rb_label_use_compression = 0x7f0b00bf;
        public static final int rb_label_use_ssl = 0x7f0b00be;
        public static final int rb_label_vibration = 0x7f0b00c0;
        public static final int rb_label_zodiac = 0x7f0b00bb;
        public static final int rb_login_via_phone = 0x7f0b016f;
        public static final int rb_login_via_profile = 0x7f0b016e;
        public static final int rb_login_window_hint_label = 0x7f0b0173;
        public static final int rb_login_window_login_btn = 0x7f0b0172;
        public static final int rb_login_window_login_hint = 0x7f0b0170;
        public static final int rb_login_window_pass_hint = 0x7f0b0171;
        public static final int rb_login_window_reg_btn = 0x7f0b0174;
        public static final int rb_menu_account_delete = 0x7f0b010b;
        public static final int rb_menu_account_edit = 0x7f0b010a;
        public static final int rb_menu_account_status = 0x7f0b0109;
        public static final int rb_menu_item_about = 0x7f0b003e;
        public static final int rb_menu_item_add_account = 0x7f0b0036;
        public static final int rb_menu_item_add_account_condensed = 0x7f0b0037;
        public static final int rb_menu_item_add_contact = 0x7f0b0038;
        public static final int rb_menu_item_add_contact_condensed = 0x7f0b0039;
        public static final int rb_menu_item_add_group = 0x7f0b003c;
        public static final int rb_menu_item_add_group_condensed = 0x7f0b003d;
        public static final int rb_menu_item_close_chat = 0x7f0b003f;
        public static final int rb_menu_item_close_chat_condensed = 0x7f0b0040;
        public static final int rb_menu_item_contact_info = 0x7f0b0042;
        public static final int rb_menu_item_contact_info_condensed = 0x7f0b0044;
        public static final int rb_menu_item_delete_group = 0x7f0b0041;
        public static final int rb_menu_item_message_copy = 0x7f0b010c;
        public static final int rb_menu_item_message_delete = 0x7f0b010f;
        public static final int rb_menu_item_message_quote = 0x7f0b010d;
        public static final int rb_menu_item_message_share = 0x7f0b010e;
        public static final int rb_menu_item_options = 0x7f0b003a;
        public static final int rb_menu_item_quit = 0x7f0b003b;
        public static final int rb_menu_item_request_auth = 0x7f0b0043;
        public static final int rb_message_adding_contact_auth_confirmation = 0x7f0b00d2;
        public static final int rb_message_clear_phonebook_confirmation = 0x7f0b00da;
        public static final int rb_message_labs_enabled = 0x7f0b00db;
        public static final int rb_message_logout_qip_confirmation = 0x7f0b00d8;
        public static final int rb_message_quit_qip_confirmation = 0x7f0b00d7;
        public static final int rb_message_removing_account_confirmation = 0x7f0b00d3;
        public static final int rb_message_removing_contact_auth_confirmation = 0x7f0b00d1;
        public static final int rb_message_removing_contact_confirmation = 0x7f0b00d0;
        public static final int rb_message_removing_group_confirmation = 0x7f0b00d4;
        public static final int rb_message_removing_message_confirmation = 0x7f0b00d5;
        public static final int rb_message_searching = 0x7f0b00d6;
        public static final int rb_message_send_phonebook_confirmation = 0x7f0b00d9;
        public static final int rb_misc_searching_for_friends = 0x7f0b0157;
        public static final int rb_mobile = 0x7f0b01ad;
        public static final int rb_name = 0x7f0b01a7;
        public static final int rb_network_error = 0x7f0b0138;
        public static final int rb_nickname = 0x7f0b01a8;
        public static final int rb_notification_multiple_messages = 0x7f0b018d;
        public static final int rb_others_contacts_in_meta = 0x7f0b0196;
        public static final int rb_pass_tools_window_back_btn = 0x7f0b0175;
        public static final int rb_pass_tools_window_scr1_btn = 0x7f0b0177;
        public static final int rb_pass_tools_window_scr1_in1_hint = 0x7f0b0176;
        public static final int rb_pass_tools_window_scr1_title = 0x7f0b0178;
        public static final int rb_phone = 0x7f0b01aa;
        public static final int rb_phone_login_window_phone_input_hint = 0x7f0b0165;
        public static final int rb_pin_window_back_btn = 0x7f0b0160;
        public static final int rb_pin_window_done_btn = 0x7f0b0161;
        public static final int rb_pin_window_input_hint = 0x7f0b0164;
        public static final int rb_pin_window_label = 0x7f0b0162;
        public static final int rb_pin_window_label_retry = 0x7f0b0163;
        public static final int rb_prefs_add_account_button = 0x7f0b007c;
        public static final int rb_prefs_add_account_button_key = 0x7f0b01ec;
        public static final int rb_prefs_add_account_button_summary = 0x7f0b007d;
        public static final int rb_prefs_animate_smileys = 0x7f0b008c;
        public static final int rb_prefs_animate_smileys_key = 0x7f0b01f3;
        public static final int rb_prefs_animate_smileys_summary = 0x7f0b008d;
        public static final int rb_prefs_antispam_answer = 0x7f0b00b2;
        public static final int rb_prefs_antispam_answer_key = 0x7f0b0210;
        public static final int rb_prefs_antispam_answer_summary = 0x7f0b00b3;
        public static final int rb_prefs_antispam_block_auth_key = 0x7f0b020e;
        public static final int rb_prefs_antispam_enable = 0x7f0b00ac;
        public static final int rb_prefs_antispam_enable_key = 0x7f0b020b;
        public static final int rb_prefs_antispam_enable_summary = 0x7f0b00ad;
        public static final int rb_prefs_antispam_mode = 0x7f0b00ae;
        public static final int rb_prefs_antispam_mode_key = 0x7f0b020c;
        public static final int rb_prefs_antispam_mode_summary = 0x7f0b00af;
        public static final int rb_prefs_antispam_not_in_list_key = 0x7f0b020d;
        public static final int rb_prefs_antispam_question = 0x7f0b00b0;
        public static final int rb_prefs_antispam_question_key = 0x7f0b020f;
        public static final int rb_prefs_antispam_question_summary = 0x7f0b00b1;
        public static final int rb_prefs_auth_granted_notification = 0x7f0b00a5;
        public static final int rb_prefs_auth_granted_notification_default = 0x7f0b0209;
        public static final int rb_prefs_auth_granted_notification_key = 0x7f0b0204;
        public static final int rb_prefs_auth_granted_notification_summary = 0x7f0b00aa;
        public static final int rb_prefs_auth_received_notification = 0x7f0b00a4;
        public static final int rb_prefs_auth_received_notification_default = 0x7f0b0208;
        public static final int rb_prefs_auth_received_notification_key = 0x7f0b0203;
        public static final int rb_prefs_auth_received_notification_summary = 0x7f0b00a9;
        public static final int rb_prefs_chat_messages = 0x7f0b0091;
        public static final int rb_prefs_chat_messages_dialog_text = 0x7f0b0093;
        public static final int rb_prefs_chat_messages_key = 0x7f0b01f6;
        public static final int rb_prefs_chat_messages_summary = 0x7f0b0092;
        public static final int rb_prefs_clear_phonebook = 0x7f0b0061;
        public static final int rb_prefs_clear_phonebook_key = 0x7f0b0212;
        public static final int rb_prefs_clear_phonebook_summary = 0x7f0b0062;
        public static final int rb_prefs_disable_groups = 0x7f0b0082;
        public static final int rb_prefs_disable_groups_key = 0x7f0b01ef;
        public static final int rb_prefs_disable_groups_summary = 0x7f0b0083;
        public static final int rb_prefs_dont_save_history = 0x7f0b0071;
        public static final int rb_prefs_dont_save_history_key = 0x7f0b0217;
        public static final int rb_prefs_dont_save_history_summary = 0x7f0b0072;
        public static final int rb_prefs_fast_scroll_key = 0x7f0b01f2;
        public static final int rb_prefs_group_accounts = 0x7f0b007a;
        public static final int rb_prefs_group_accounts_summary = 0x7f0b007b;
        public static final int rb_prefs_group_advanced = 0x7f0b006b;
        public static final int rb_prefs_group_advanced_chats = 0x7f0b006d;
        public static final int rb_prefs_group_advanced_chats_summary = 0x7f0b006e;
        public static final int rb_prefs_group_advanced_notifications = 0x7f0b006f;
        public static final int rb_prefs_group_advanced_notifications_summary = 0x7f0b0070;
        public static final int rb_prefs_group_advanced_summary = 0x7f0b006c;
        public static final int rb_prefs_group_chat_feel = 0x7f0b0088;
        public static final int rb_prefs_group_chat_feel_summary = 0x7f0b0089;
        public static final int rb_prefs_group_chat_look = 0x7f0b0086;
        public static final int rb_prefs_group_chat_look_summary = 0x7f0b0087;
        public static final int rb_prefs_group_contacts = 0x7f0b004d;
        public static final int rb_prefs_group_contacts_summary = 0x7f0b004e;
        public static final int rb_prefs_group_main = 0x7f0b0045;
        public static final int rb_prefs_group_main_key = 0x7f0b01e0;
        public static final int rb_prefs_group_main_summary = 0x7f0b0046;
        public static final int rb_prefs_group_notifications = 0x7f0b00a1;
        public static final int rb_prefs_group_using_notifications = 0x7f0b0099;
        public static final int rb_prefs_group_using_notifications_summary = 0x7f0b009a;
        public static final int rb_prefs_header_antispam = 0x7f0b0053;
        public static final int rb_prefs_header_antispam_key = 0x7f0b01e3;
        public static final int rb_prefs_header_antispam_summary = 0x7f0b0054;
        public static final int rb_prefs_header_chats_key = 0x7f0b01e5;
        public static final int rb_prefs_header_contacts_key = 0x7f0b01e4;
        public static final int rb_prefs_header_experimental = 0x7f0b0065;
        public static final int rb_prefs_header_experimental_key = 0x7f0b0213;
        public static final int rb_prefs_header_experimental_summary = 0x7f0b0066;
        public static final int rb_prefs_header_main = 0x7f0b004f;
        public static final int rb_prefs_header_main_key = 0x7f0b01e1;
        public static final int rb_prefs_header_main_summary = 0x7f0b0050;
        public static final int rb_prefs_header_notifications = 0x7f0b0055;
        public static final int rb_prefs_header_notifications_key = 0x7f0b01e6;
        public static final int rb_prefs_header_notifications_summary = 0x7f0b0056;
        public static final int rb_prefs_header_qip = 0x7f0b0057;
        public static final int rb_prefs_header_qip_key = 0x7f0b01e7;
        public static final int rb_prefs_header_qip_summary = 0x7f0b0058;
        public static final int rb_prefs_header_ui = 0x7f0b0051;
        public static final int rb_prefs_header_ui_key = 0x7f0b01e2;
        public static final int rb_prefs_header_ui_summary = 0x7f0b0052;
        public static final int rb_prefs_hide_empty_groups = 0x7f0b0059;
        public static final int rb_prefs_hide_empty_groups_key = 0x7f0b0200;
        public static final int rb_prefs_hide_empty_groups_summary = 0x7f0b005a;
        public static final int rb_prefs_hide_offline = 0x7f0b0084;
        public static final int rb_prefs_hide_offline_key = 0x7f0b01f0;
        public static final int rb_prefs_hide_offline_summary = 0x7f0b0085;
        public static final int rb_prefs_icon_mode = 0x7f0b0078;
        public static final int rb_prefs_icon_mode_key = 0x7f0b0215;
        public static final int rb_prefs_icon_mode_summary = 0x7f0b0079;
        public static final int rb_prefs_incoming_notification = 0x7f0b00a2;
        public static final int rb_prefs_incoming_notification_default = 0x7f0b0206;
        public static final int rb_prefs_incoming_notification_key = 0x7f0b0201;
        public static final int rb_prefs_incoming_notification_summary = 0x7f0b00a7;
        public static final int rb_prefs_join_interval = 0x7f0b008e;
        public static final int rb_prefs_join_interval_dialog_text = 0x7f0b0090;
        public static final int rb_prefs_join_interval_key = 0x7f0b01f5;
        public static final int rb_prefs_join_interval_summary = 0x7f0b008f;
        public static final int rb_prefs_led_color = 0x7f0b0076;
        public static final int rb_prefs_led_color_key = 0x7f0b0216;
        public static final int rb_prefs_led_color_summary = 0x7f0b0077;
        public static final int rb_prefs_lock_only_chat = 0x7f0b0049;
        public static final int rb_prefs_lock_only_chat_key = 0x7f0b01e9;
        public static final int rb_prefs_lock_only_chat_summary = 0x7f0b004a;
        public static final int rb_prefs_lock_screen = 0x7f0b0047;
        public static final int rb_prefs_lock_screen_key = 0x7f0b01e8;
        public static final int rb_prefs_lock_screen_summary = 0x7f0b0048;
        public static final int rb_prefs_lock_wifi = 0x7f0b004b;
        public static final int rb_prefs_lock_wifi_key = 0x7f0b01ea;
        public static final int rb_prefs_lock_wifi_summary = 0x7f0b004c;
        public static final int rb_prefs_logout_qip = 0x7f0b0063;
        public static final int rb_prefs_logout_qip_key = 0x7f0b01ff;
        public static final int rb_prefs_logout_qip_summary = 0x7f0b0064;
        public static final int rb_prefs_main_login_key = 0x7f0b01fc;
        public static final int rb_prefs_main_password_key = 0x7f0b01fd;
        public static final int rb_prefs_old_history_dialog_text = 0x7f0b0075;
        public static final int rb_prefs_old_history_timeout = 0x7f0b0073;
        public static final int rb_prefs_old_history_timeout_key = 0x7f0b0218;
        public static final int rb_prefs_old_history_timeout_summary = 0x7f0b0074;
        public static final int rb_prefs_online_notification = 0x7f0b00a6;
        public static final int rb_prefs_online_notification_default = 0x7f0b020a;
        public static final int rb_prefs_online_notification_key = 0x7f0b0205;
        public static final int rb_prefs_online_notification_summary = 0x7f0b00ab;
        public static final int rb_prefs_outgoing_notification = 0x7f0b00a3;
        public static final int rb_prefs_outgoing_notification_default = 0x7f0b0207;
        public static final int rb_prefs_outgoing_notification_key = 0x7f0b0202;
        public static final int rb_prefs_outgoing_notification_summary = 0x7f0b00a8;
        public static final int rb_prefs_quit_qip_button = 0x7f0b007e;
        public static final int rb_prefs_quit_qip_button_key = 0x7f0b01ed;
        public static final int rb_prefs_quit_qip_button_summary = 0x7f0b007f;
        public static final int rb_prefs_save_password = 0x7f0b005d;
        public static final int rb_prefs_save_password_key = 0x7f0b01fe;
        public static final int rb_prefs_save_password_summary = 0x7f0b005e;
        public static final int rb_prefs_save_statuses = 0x7f0b0080;
        public static final int rb_prefs_save_statuses_key = 0x7f0b01ee;
        public static final int rb_prefs_save_statuses_summary = 0x7f0b0081;
        public static final int rb_prefs_send_on_enter = 0x7f0b0097;
        public static final int rb_prefs_send_on_enter_key = 0x7f0b01f7;
        public static final int rb_prefs_send_on_enter_summary = 0x7f0b0098;
        public static final int rb_prefs_send_phonebook = 0x7f0b005f;
        public static final int rb_prefs_send_phonebook_key = 0x7f0b0211;
        public static final int rb_prefs_send_phonebook_summary = 0x7f0b0060;
        public static final int rb_prefs_text_size = 0x7f0b0094;
        public static final int rb_prefs_text_size_dialog_text = 0x7f0b0096;
        public static final int rb_prefs_text_size_key = 0x7f0b01f8;
        public static final int rb_prefs_text_size_summary = 0x7f0b0095;
        public static final int rb_prefs_ui_mode = 0x7f0b0067;
        public static final int rb_prefs_ui_mode_key = 0x7f0b01eb;
        public static final int rb_prefs_ui_mode_summary = 0x7f0b0068;
        public static final int rb_prefs_use_avatars = 0x7f0b005b;
        public static final int rb_prefs_use_avatars_key = 0x7f0b01f1;
        public static final int rb_prefs_use_avatars_summary = 0x7f0b005c;
        public static final int rb_prefs_use_labs = 0x7f0b0069;
        public static final int rb_prefs_use_labs_key = 0x7f0b0214;
        public static final int rb_prefs_use_labs_summary = 0x7f0b006a;
        public static final int rb_prefs_use_led = 0x7f0b009f;
        public static final int rb_prefs_use_led_key = 0x7f0b01fb;
        public static final int rb_prefs_use_led_summary = 0x7f0b00a0;
        public static final int rb_prefs_use_smileys = 0x7f0b008a;
        public static final int rb_prefs_use_smileys_key = 0x7f0b01f4;
        public static final int rb_prefs_use_smileys_summary = 0x7f0b008b;
        public static final int rb_prefs_use_sound = 0x7f0b009b;
        public static final int rb_prefs_use_sound_key = 0x7f0b01f9;
        public static final int rb_prefs_use_sound_summary = 0x7f0b009c;
        public static final int rb_prefs_use_vibration = 0x7f0b009d;
        public static final int rb_prefs_use_vibration_key = 0x7f0b01fa;
        public static final int rb_prefs_use_vibration_summary = 0x7f0b009e;
        public static final int rb_radio_custom_sound = 0x7f0b0112;
        public static final int rb_radio_default_sound = 0x7f0b0111;
        public static final int rb_radio_disable_sound = 0x7f0b0110;
        public static final int rb_radio_ui_auto = 0x7f0b0113;
        public static final int rb_radio_ui_day = 0x7f0b0114;
        public static final int rb_radio_ui_night = 0x7f0b0115;
        public static final int rb_reg_window_back_btn = 0x7f0b0169;
        public static final int rb_reg_window_next_btn = 0x7f0b016a;
        public static final int rb_reg_window_pass_hint = 0x7f0b016c;
        public static final int rb_reg_window_phone_number_hint = 0x7f0b016b;
        public static final int rb_reg_window_registration_success_notify = 0x7f0b016d;
        public static final int rb_reg_window_title = 0x7f0b0168;
        public static final int rb_region = 0x7f0b01a9;
        public static final int rb_search_hint = 0x7f0b0184;
        public static final int rb_search_icq_advanced = 0x7f0b01a0;
        public static final int rb_search_icq_email = 0x7f0b019f;
        public static final int rb_search_icq_uin = 0x7f0b019e;
        public static final int rb_search_label = 0x7f0b0183;
        public static final int rb_search_messages = 0x7f0b0185;
        public static final int rb_search_mra_advanced = 0x7f0b01a5;
        public static final int rb_search_mra_email = 0x7f0b01a4;
        public static final int rb_search_xmpp_QIP = 0x7f0b01b1;
        public static final int rb_search_xmpp_advanced = 0x7f0b01a3;
        public static final int rb_search_xmpp_email = 0x7f0b01a2;
        public static final int rb_search_xmpp_google = 0x7f0b01b0;
        public static final int rb_search_xmpp_jid = 0x7f0b01a1;
        public static final int rb_search_xmpp_yandex = 0x7f0b01b2;
        public static final int rb_site = 0x7f0b01ae;
        public static final int rb_sql_create_index_history = 0x7f0b021e;
        public static final int rb_sql_create_table_history = 0x7f0b021d;
        public static final int rb_sql_update_table_history_6_to_7 = 0x7f0b021f;
        public static final int rb_tab_accounts = 0x7f0b002c;
        public static final int rb_tab_chats = 0x7f0b002e;
        public static final int rb_tab_contacts = 0x7f0b002d;
        public static final int rb_title_add_group = 0x7f0b00c9;
        public static final int rb_title_metacontact = 0x7f0b00ca;
        public static final int rb_title_search = 0x7f0b00cb;
        public static final int rb_title_search_contacts = 0x7f0b00cc;
        public static final int rb_title_search_results = 0x7f0b00cd;
        public static final int rb_title_select_account = 0x7f0b00ce;
        public static final int rb_title_select_group = 0x7f0b00cf;
        public static final int rb_window_bind_phone_title = 0x7f0b0167;
        public static final int rb_window_recovery_title = 0x7f0b0166;
        public static final int rb_work = 0x7f0b01ac;
        public static final int save_changes_dialog_done = 0x7f0b0198;
        public static final int save_changes_dialog_title = 0x7f0b0197;
        public static final int screen_auth_granted_key = 0x7f0b01de;
        public static final int screen_auth_received_key = 0x7f0b01dd;
        public static final int screen_commons_key = 0x7f0b01d9;
        public static final int screen_incoming_key = 0x7f0b01db;
        public static final int screen_online_key = 0x7f0b01da;
        public static final int screen_outgoing_key = 0x7f0b01dc;
        public static final int service_desc = 0x7f0b0032;
        public static final int service_name = 0x7f0b0031;
        public static final int settings_chat_animated_smileys_key = 0x7f0b01bb;
        public static final int settings_chat_group_interval_key = 0x7f0b01cf;
        public static final int settings_chat_send_on_enter_key = 0x7f0b01cc;
        public static final int settings_chat_use_smileys_key = 0x7f0b01ba;
        public static final int settings_contacts_flat_key = 0x7f0b01bc;
        public static final int settings_contacts_hide_offline_key = 0x7f0b01bd;
        public static final int settings_general_acquire_wifi_key = 0x7f0b01ce;
        public static final int settings_general_led_key = 0x7f0b01cd;
        public static final int settings_general_notifications_key = 0x7f0b01d7;
        public static final int settings_general_prevsleep_key = 0x7f0b01b7;
        public static final int settings_general_sortcolumn_name = 0x7f0b01b6;
        public static final int settings_general_sortcolumn_status = 0x7f0b01b5;
        public static final int settings_general_sounds_key = 0x7f0b01c5;
        public static final int settings_general_vibrate_key = 0x7f0b01be;
        public static final int settings_general_vibration_key = 0x7f0b01c7;
        public static final int settings_history_msgcount_key = 0x7f0b01b8;
        public static final int settings_history_usestorage_key = 0x7f0b01b9;
        public static final int settings_led_auth_granted_key = 0x7f0b01d8;
        public static final int settings_led_auth_received_key = 0x7f0b01d4;
        public static final int settings_led_incoming_key = 0x7f0b01d1;
        public static final int settings_notifications_auth_granted_key = 0x7f0b01d5;
        public static final int settings_notifications_auth_received_key = 0x7f0b01d3;
        public static final int settings_notifications_incoming_key = 0x7f0b01d0;
        public static final int settings_notifications_online_key = 0x7f0b01d6;
        public static final int settings_notifications_outgoing_key = 0x7f0b01d2;
        public static final int settings_sounds_auth_granted_key = 0x7f0b01c3;
        public static final int settings_sounds_auth_received_key = 0x7f0b01c2;
        public static final int settings_sounds_enable_key = 0x7f0b01bf;
        public static final int settings_sounds_incoming_key = 0x7f0b01c0;
        public static final int settings_sounds_online_key = 0x7f0b01c4;
        public static final int settings_sounds_outgoing_key = 0x7f0b01c1;
        public static final int settings_vibration_auth_granted_key = 0x7f0b01ca;
        public static final int settings_vibration_auth_received_key = 0x7f0b01c9;
        public static final int settings_vibration_incoming_key = 0x7f0b01c6;
        public static final int settings_vibration_online_key = 0x7f0b01cb;
        public static final int settings_vibration_outgoing_key = 0x7f0b01c8;
        public static final int status_away = 0x7f0b0008;
        public static final int status_connecting = 0x7f0b0006;
        public static final int status_depression = 0x7f0b0012;
        public static final int status_dnd = 0x7f0b000a;
        public static final int status_evil = 0x7f0b0011;
        public static final int status_f4c = 0x7f0b000b;
        public static final int status_home = 0x7f0b000e;
        public static final int status_invisible = 0x7f0b000c;
        public static final int status_invisible_for_all = 0x7f0b000d;
        public static final int status_lunch = 0x7f0b0010;
        public static final int status_na = 0x7f0b0013;
        public static final int status_occupied = 0x7f0b0014;
        public static final int status_offline = 0x7f0b0009;
        public static final int status_online = 0x7f0b0007;
        public static final int status_work = 0x7f0b000f;
    }
    public static final class style {
        public static final int PreferencesTheme = 0x7f0e0034;
        public static final int QipTheme = 0x7f0e0033;
        public static final int QipTheme_Dark = 0x7f0e0035;
        public static final int QipTheme_Light = 0x7f0e0036;
        public static final int QipTheme_Light_Transparent = 0x7f0e0037;
        public static final int RBAboutCaptionStyle = 0x7f0e0014;
        public static final int RBAccountStatusCaptionStyle = 0x7f0e0011;
        public static final int RBAccountStatusStyle = 0x7f0e001b;
        public static final int RBAccountTitleCaptionStyle = 0x7f0e0010;
        public static final int RBAccountTitleStyle = 0x7f0e001a;
        public static final int RBAccountTypeCaptionStyle = 0x7f0e000f;
        public static final int RBAccountTypesComboStyle = 0x7f0e002c;
        public static final int RBAnimationPopup = 0x7f0e001e;
        public static final int RBBigListTextStyle = 0x7f0e0019;
        public static final int RBButtonStyle = 0x7f0e0023;
        public static final int RBChatCaptionStyle = 0x7f0e0012;
        public static final int RBChatStatusStyle = 0x7f0e0013;
        public static final int RBCheckBoxStyle = 0x7f0e0029;
        public static final int RBComboDialogAnimation = 0x7f0e001d;
        public static final int RBContactlistStyle = 0x7f0e0031;
        public static final int RBContactsCaptionStyle = 0x7f0e0018;
        public static final int RBControlHintLabelStyle = 0x7f0e0021;
        public static final int RBCopyrightCaptionStyle = 0x7f0e0015;
        public static final int RBDialogAnimation = 0x7f0e001f;
        public static final int RBDialogCaptionStyle = 0x7f0e0020;
        public static final int RBDialogTheme = 0x7f0e001c;
        public static final int RBEditTextStyle = 0x7f0e0028;
        public static final int RBGreenButtonStyle = 0x7f0e0024;
        public static final int RBGroupCountsStyle = 0x7f0e0002;
        public static final int RBGroupNameStyle = 0x7f0e0001;
        public static final int RBLabelDarkStyle = 0x7f0e000c;
        public static final int RBLabelGreyStyle = 0x7f0e000a;
        public static final int RBLabelLightStyle = 0x7f0e000b;
        public static final int RBLabelStyle = 0x7f0e0003;
        public static final int RBNoticesCaptionStyle = 0x7f0e0017;
        public static final int RBPopupNoTailStyle = 0x7f0e002f;
        public static final int RBPopupTailStyle = 0x7f0e002e;
        public static final int RBQuadButtonStyle = 0x7f0e0027;
        public static final int RBRadioButtonStyle = 0x7f0e002a;
        public static final int RBRedButtonStyle = 0x7f0e0025;
        public static final int RBRegButtonStyle = 0x7f0e0026;
        public static final int RBRoundedListStyle = 0x7f0e0022;
        public static final int RBSliderStyle = 0x7f0e002d;
        public static final int RBSliderValueLabelStyle = 0x7f0e0004;
        public static final int RBSpinnerStyle = 0x7f0e002b;
        public static final int RBStatusCaptionStyle = 0x7f0e000d;
        public static final int RBSubStatusCaptionStyle = 0x7f0e000e;
        public static final int RBTabCaptionStyle = 0x7f0e0000;
        public static final int RBTabletSeparatorStyle = 0x7f0e0030;
        public static final int RBUserInfoCardTitleStyle = 0x7f0e0006;
        public static final int RBUserInfoCardValueStyle = 0x7f0e0007;
        public static final int RBUserInfoIDStyle = 0x7f0e0009;
        public static final int RBUserInfoNameStyle = 0x7f0e0008;
        public static final int RBVersionCaptionStyle = 0x7f0e0016;
        public static final int RBViewRounderStyle = 0x7f0e0032;
        public static final int RBWindowTitleTextStyle = 0x7f0e0005;
    }
    public static final class styleable {
        /** Attributes that can be used with a QipTheme. */
        public static final int[] QipTheme = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
            0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
            0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b,
            0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f,
            0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
            0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027,
            0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b,
            0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f,
            0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033,
            0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037,
            0x7f010038, 0x7f010039
        };
        /** Attributes that can be used with a SlidingLayer. */
        public static final int[] SlidingLayer = { 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040 };
        /** Attributes that can be used with a ViewRounderTheme. */
        public static final int[] ViewRounderTheme = { 0x7f01003a, 0x7f01003b };
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipAccountStatusCaptionStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipAccountStatusCaptionStyle
        */
        public static final int QipTheme_qipAccountStatusCaptionStyle = 33;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipAccountStatusStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipAccountStatusStyle
        */
        public static final int QipTheme_qipAccountStatusStyle = 52;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipAccountTitleCaptionStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipAccountTitleCaptionStyle
        */
        public static final int QipTheme_qipAccountTitleCaptionStyle = 32;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipAccountTitleStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipAccountTitleStyle
        */
        public static final int QipTheme_qipAccountTitleStyle = 51;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipAccountTypeCaptionStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipAccountTypeCaptionStyle
        */
        public static final int QipTheme_qipAccountTypeCaptionStyle = 31;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipAccountTypesComboStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipAccountTypesComboStyle
        */
        public static final int QipTheme_qipAccountTypesComboStyle = 18;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipBigListTextStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipBigListTextStyle
        */
        public static final int QipTheme_qipBigListTextStyle = 26;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipChatBar}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipChatBar
        */
        public static final int QipTheme_qipChatBar = 14;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipChatCaptionStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipChatCaptionStyle
        */
        public static final int QipTheme_qipChatCaptionStyle = 15;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipChatSmileysSelectorBackground}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipChatSmileysSelectorBackground
        */
        public static final int QipTheme_qipChatSmileysSelectorBackground = 44;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipChatStatusStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipChatStatusStyle
        */
        public static final int QipTheme_qipChatStatusStyle = 16;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipCheckBoxStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipCheckBoxStyle
        */
        public static final int QipTheme_qipCheckBoxStyle = 11;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipContactlistStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipContactlistStyle
        */
        public static final int QipTheme_qipContactlistStyle = 41;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipContactsCaptionStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipContactsCaptionStyle
        */
        public static final int QipTheme_qipContactsCaptionStyle = 21;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipDarkLabelStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipDarkLabelStyle
        */
        public static final int QipTheme_qipDarkLabelStyle = 9;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipDefaultLabelStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipDefaultLabelStyle
        */
        public static final int QipTheme_qipDefaultLabelStyle = 6;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipDialogTheme}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipDialogTheme
        */
        public static final int QipTheme_qipDialogTheme = 0;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipDialogTitleStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipDialogTitleStyle
        */
        public static final int QipTheme_qipDialogTitleStyle = 3;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipEditScreenBackgroundStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipEditScreenBackgroundStyle
        */
        public static final int QipTheme_qipEditScreenBackgroundStyle = 22;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipEditTextStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipEditTextStyle
        */
        public static final int QipTheme_qipEditTextStyle = 10;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipEditWindowBackground}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipEditWindowBackground
        */
        public static final int QipTheme_qipEditWindowBackground = 45;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipGreyLabelStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipGreyLabelStyle
        */
        public static final int QipTheme_qipGreyLabelStyle = 7;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipGroupBackground}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipGroupBackground
        */
        public static final int QipTheme_qipGroupBackground = 23;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipGroupCountsStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipGroupCountsStyle
        */
        public static final int QipTheme_qipGroupCountsStyle = 25;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipGroupNameStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipGroupNameStyle
        */
        public static final int QipTheme_qipGroupNameStyle = 24;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipInputControlHintLabelStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipInputControlHintLabelStyle
        */
        public static final int QipTheme_qipInputControlHintLabelStyle = 13;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipLightLabelStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipLightLabelStyle
        */
        public static final int QipTheme_qipLightLabelStyle = 8;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipListDivider}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipListDivider
        */
        public static final int QipTheme_qipListDivider = 49;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipListSelector}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipListSelector
        */
        public static final int QipTheme_qipListSelector = 48;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipLoginWindowBottomBackground}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipLoginWindowBottomBackground
        */
        public static final int QipTheme_qipLoginWindowBottomBackground = 42;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipMainScreenStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipMainScreenStyle
        */
        public static final int QipTheme_qipMainScreenStyle = 4;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipNegativeButtonStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipNegativeButtonStyle
        */
        public static final int QipTheme_qipNegativeButtonStyle = 2;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipPopupNoTailStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipPopupNoTailStyle
        */
        public static final int QipTheme_qipPopupNoTailStyle = 35;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipPopupTailStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipPopupTailStyle
        */
        public static final int QipTheme_qipPopupTailStyle = 34;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipPositiveButtonStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipPositiveButtonStyle
        */
        public static final int QipTheme_qipPositiveButtonStyle = 1;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipQuadButtonStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipQuadButtonStyle
        */
        public static final int QipTheme_qipQuadButtonStyle = 43;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipRadioButtonStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipRadioButtonStyle
        */
        public static final int QipTheme_qipRadioButtonStyle = 12;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipRoundedListBackground}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipRoundedListBackground
        */
        public static final int QipTheme_qipRoundedListBackground = 46;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipRoundedViewBackground}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipRoundedViewBackground
        */
        public static final int QipTheme_qipRoundedViewBackground = 47;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipSliderStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipSliderStyle
        */
        public static final int QipTheme_qipSliderStyle = 28;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipSliderValueLabelStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipSliderValueLabelStyle
        */
        public static final int QipTheme_qipSliderValueLabelStyle = 29;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipSpinnerLabelColor}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipSpinnerLabelColor
        */
        public static final int QipTheme_qipSpinnerLabelColor = 20;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipSpinnerStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipSpinnerStyle
        */
        public static final int QipTheme_qipSpinnerStyle = 19;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipStatusCaptionStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipStatusCaptionStyle
        */
        public static final int QipTheme_qipStatusCaptionStyle = 30;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipStatusControlBackground}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipStatusControlBackground
        */
        public static final int QipTheme_qipStatusControlBackground = 53;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipSubStatusCaptionStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipSubStatusCaptionStyle
        */
        public static final int QipTheme_qipSubStatusCaptionStyle = 17;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipTabCaptionStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipTabCaptionStyle
        */
        public static final int QipTheme_qipTabCaptionStyle = 5;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipTabletSeparatorStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipTabletSeparatorStyle
        */
        public static final int QipTheme_qipTabletSeparatorStyle = 40;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipTopBarBackground}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipTopBarBackground
        */
        public static final int QipTheme_qipTopBarBackground = 27;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipUserInfoCardTitleStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipUserInfoCardTitleStyle
        */
        public static final int QipTheme_qipUserInfoCardTitleStyle = 36;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipUserInfoCardValueStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipUserInfoCardValueStyle
        */
        public static final int QipTheme_qipUserInfoCardValueStyle = 37;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipUserInfoIDStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipUserInfoIDStyle
        */
        public static final int QipTheme_qipUserInfoIDStyle = 39;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipUserInfoNameStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipUserInfoNameStyle
        */
        public static final int QipTheme_qipUserInfoNameStyle = 38;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipViewRounderStyle}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipViewRounderStyle
        */
        public static final int QipTheme_qipViewRounderStyle = 50;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipWindowBackground}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipWindowBackground
        */
        public static final int QipTheme_qipWindowBackground = 57;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipWindowTitleBackground}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipWindowTitleBackground
        */
        public static final int QipTheme_qipWindowTitleBackground = 54;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipWindowTitleText}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipWindowTitleText
        */
        public static final int QipTheme_qipWindowTitleText = 55;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipWindowTitleButton}
          attribute's value can be found in the {@link #QipTheme} array.
          @attr name ru.ralnerel.mobile:qipWindowTitleButton
        */
        public static final int QipTheme_qipWindowTitleButton = 56;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#shadowDrawable}
          attribute's value can be found in the {@link #SlidingLayer} array.
          @attr name ru.ralnerel.mobile:shadowDrawable
        */
        public static final int SlidingLayer_shadowDrawable = 0;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#shadowWidth}
          attribute's value can be found in the {@link #SlidingLayer} array.

          @attr name ru.ralnerel.mobile:shadowWidth
        */
        public static final int SlidingLayer_shadowWidth = 1;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#closeOnTapEnabled}
          attribute's value can be found in the {@link #SlidingLayer} array.
          @attr name ru.ralnerel.mobile:closeOnTapEnabled
        */
        public static final int SlidingLayer_closeOnTapEnabled = 2;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#stickTo}
          attribute's value can be found in the {@link #SlidingLayer} array.

          @attr name ru.ralnerel.mobile:stickTo
        */
        public static final int SlidingLayer_stickTo = 3;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipViewRounderBackground}
          attribute's value can be found in the {@link #ViewRounderTheme} array.

          @attr name ru.ralnerel.mobile:qipViewRounderBackground
        */
        public static final int ViewRounderTheme_qipViewRounderBackground = 0;
        /**
          <p>This symbol is the offset where the {@link ru.ralnerel.mobile.R.attr#qipViewRounderBorder}
          attribute's value can be found in the {@link #ViewRounderTheme} array.

          @attr name ru.ralnerel.mobile:qipViewRounderBorder
        */
        public static final int ViewRounderTheme_qipViewRounderBorder = 1;
    }
    public static final class xml {
        public static final int notification_settings = 0x7f050000;
        public static final int qip_labs_preferences = 0x7f050001;
        public static final int rb_antispam_preferences = 0x7f050002;
        public static final int rb_honeycomb_preference_headers = 0x7f050003;
        public static final int rb_main_preferences = 0x7f050004;
        public static final int rb_notification_preferences = 0x7f050005;
        public static final int rb_qip_preferences = 0x7f050006;
        public static final int rb_top_preferences = 0x7f050007;
        public static final int rb_ui_preferences = 0x7f050008;
        public static final int search_contacts = 0x7f050009;
    }
}
