package com.star.weiyoushejiao;

public final class R {

	public static final class styleable {
		public static final int[] CircleImageView = { 0x7f010005 };
		public static final int CircleImageView_name = 0;

		public static final int[] Circle = { 0x7f010000, 0x7f010001, 0x7f010002,
				0x7f010003, 0x7f010004, };
		public static final int Circle_circleBackground = 0;
		public static final int Circle_firstChildPosition = 1;
		public static final int Circle_rotateToCenter = 2;
		public static final int Circle_isRotating = 3;
		public static final int Circle_speed = 4;

		public static final int[] ContactItemView = { 0x7f010006, 0x7f010007 };

		public static final int ContactItemView_contactItemImage = 0;
		public static final int ContactItemView_contactItemName = 1;

		public static final int[] EaseChatExtendMenu = { 0x7f010008, };
		public static final int EaseChatExtendMenu_numColumns = 0;

		public static final int[] EaseChatMessageList = { 0x7f010009, 0x7f01000a,
				0x7f01000b, 0x7f01000c };
		public static final int EaseChatMessageList_msgListMyBubbleBackground = 0;
		public static final int EaseChatMessageList_msgListOtherBubbleBackground = 1;
		public static final int EaseChatMessageList_msgListShowUserAvatar = 2;
		public static final int EaseChatMessageList_msgListShowUserNick = 3;

		public static final int[] EaseContactList = { 0x7f01000d, 0x7f01000e,
				0x7f01000f, 0x7f010010, 0x7f010011 };
		public static final int EaseContactList_ctsListPrimaryTextColor = 0;
		public static final int EaseContactList_ctsListPrimaryTextSize = 1;
		public static final int EaseContactList_ctsListShowSiderBar = 2;
		public static final int EaseContactList_ctsListInitialLetterBg = 3;
		public static final int EaseContactList_ctsListInitialLetterColor = 4;

		public static final int[] EaseConversationList = { 0x7f010012, 0x7f010013,
				0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017 };
		public static final int EaseConversationList_cvsListPrimaryTextColor = 0;
		public static final int EaseConversationList_cvsListSecondaryTextColor = 1;
		public static final int EaseConversationList_cvsListTimeTextColor = 2;
		public static final int EaseConversationList_cvsListPrimaryTextSize = 3;
		public static final int EaseConversationList_cvsListSecondaryTextSize = 4;
		public static final int EaseConversationList_cvsListTimeTextSize = 5;

		public static final int[] EaseEmojiconMenu = { 0x7f010018, 0x7f010019, };
		public static final int EaseEmojiconMenu_bigEmojiconRows = 0;
		public static final int EaseEmojiconMenu_emojiconColumns = 1;

		public static final int[] EaseImageView = { 0x7f01001a, 0x7f01001b,
				0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f };

		public static final int EaseImageView_ease_border_color = 0;
		public static final int EaseImageView_ease_border_width = 1;
		public static final int EaseImageView_ease_press_alpha = 2;
		public static final int EaseImageView_ease_press_color = 3;
		public static final int EaseImageView_ease_radius = 4;
		public static final int EaseImageView_ease_shape_type = 5;

		public static final int[] EaseSwitchButton = { 0x7f010020, 0x7f010021,
				0x7f010022, };
		public static final int EaseSwitchButton_switchOpenImage = 0;
		public static final int EaseSwitchButton_switchCloseImage = 1;
		public static final int EaseSwitchButton_switchStatus = 2;

		public static final int[] EaseTitleBar = { 0x7f010023, 0x7f010024,
				0x7f010025, 0x7f010026 };
		public static final int EaseTitleBar_titleBarTitle = 0;
		public static final int EaseTitleBar_titleBarLeftImage = 1;
		public static final int EaseTitleBar_titleBarRightImage = 2;
		public static final int EaseTitleBar_titleBarBackground = 3;

		public static final int[] HorizontalListView = { 0x010100e0, 0x01010129,
				0x010103a5, 0x7f010027 };
		public static final int HorizontalListView_android_fadingEdgeLength = 0;
		public static final int HorizontalListView_android_divider = 1;
		public static final int HorizontalListView_android_requiresFadingEdge = 2;
		public static final int HorizontalListView_dividerWidth = 3;

		public static final int[] RPRecyclerView = {
				/* 0 */
				android.R.attr.orientation,
				/* 1 */
				0x7f010028,
				/* 2 */
				0x7f010029,
				/* 3 */
				0x7f01002a,
				/* 4 */
				0x7f01002b };
		public static final int RPRecyclerView_android_orientation = 0;
		public static final int RPRecyclerView_RPlayoutManager = 1;
		public static final int RPRecyclerView_RPspanCount = 2;
		public static final int RPRecyclerView_RPreverseLayout = 3;

		public static final int RPRecyclerView_RPstackFromEnd = 4;

		public static final int[] RPRoundCard = { 0x7f01002c, 0x7f01002d,
				0x7f01002e, 0x7f01002f, };
		public static final int RPRoundCard_RPCardBgImg = 0;
		public static final int RPRoundCard_RPCardBgColor = 1;
		public static final int RPRoundCard_RPCardRadius = 2;
		public static final int RPRoundCard_RPCardBgType = 3;

		public static final int[] RippleView = { 0x7f010030, 0x7f010031,
				0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036,
				0x7f010037, 0x7f010038, 0x7f010039 };

		public static final int RippleView_rv_alpha = 0;
		public static final int RippleView_rv_framerate = 1;
		public static final int RippleView_rv_rippleDuration = 2;
		public static final int RippleView_rv_zoomDuration = 3;
		public static final int RippleView_rv_color = 4;
		public static final int RippleView_rv_centered = 5;
		public static final int RippleView_rv_type = 6;
		public static final int RippleView_rv_ripplePadding = 7;
		public static final int RippleView_rv_zoom = 8;
		public static final int RippleView_rv_zoomScale = 9;

		public static final int[] RoundedImageView = { 0x0101011d, 0x7f01003a,
				0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e };

		public static final int RoundedImageView_android_scaleType = 0;
		public static final int RoundedImageView_corner_radius = 1;
		public static final int RoundedImageView_border_width = 2;
		public static final int RoundedImageView_border_color = 3;
		public static final int RoundedImageView_round_background = 4;
		public static final int RoundedImageView_is_oval = 5;

		public static final int[] app = { 0x7f01003f, 0x7f010040, 0x7f010041,
				0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046,
				0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a };
		public static final int app_RPmytitle = 0;
		public static final int app_RPleftImage = 1;
		public static final int app_RPrightImage = 2;
		public static final int app_RPrightText = 3;
		public static final int app_RPrightTextColor = 4;
		public static final int app_RPrightTextSize = 5;
		public static final int app_RPsubTitleText = 6;
		public static final int app_RPsubTitleTextColor = 7;
		public static final int app_RPsubTitleTextSize = 8;
		public static final int app_RPtitleTextColor = 9;
		public static final int app_RPtitleTextSize = 10;
		public static final int app_RPtitleBackground = 11;

		public static final int[] gridPasswordView = { 0x7f01004b, 0x7f01004c,
				0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051,
				0x7f010052 };
		public static final int gridPasswordView_gpvTextColor = 0;
		public static final int gridPasswordView_gpvTextSize = 1;
		public static final int gridPasswordView_gpvLineColor = 2;
		public static final int gridPasswordView_gpvGridColor = 3;
		public static final int gridPasswordView_gpvLineWidth = 4;
		public static final int gridPasswordView_gpvPasswordLength = 5;
		public static final int gridPasswordView_gpvPasswordTransformation = 6;
		public static final int gridPasswordView_gpvPasswordType = 7;
	};

	public static final class xml {
		public static final int file_paths = 0x7f050000;
	};

	public static final class style {
		public static final int Anim_style2 = 0x7f080000;
		public static final int horizontal_slide = 0x7f080001;
		public static final int nornal_style = 0x7f080002;
		public static final int AppBaseTheme = 0x7f08000b;
		public static final int AppTheme = 0x7f08000c;
		public static final int AvatarIconStyle = 0x7f08000d;
		public static final int DialogAnimation = 0x7f080015;
		public static final int DialogSlideAnim = 0x7f08001a;
		public static final int GridPasswordView = 0x7f08001f;
		public static final int LoadingProgressStyle = 0x7f080024;
		public static final int MainActivityTheme = 0x7f080025;
		public static final int MainTabStyle = 0x7f080026;
		public static final int Theme_Transparent = 0x7f08003c;
		public static final int UserNameStyle = 0x7f08003d;
		public static final int YzhMoneyIconStyle = 0x7f08003e;
		public static final int bottom_line_edit_text_style = 0x7f08003f;
		public static final int button_style = 0x7f080040;
		public static final int button_style_blue = 0x7f080041;
		public static final int button_style_green = 0x7f080042;
		public static final int button_style_red = 0x7f080043;
		public static final int chat_content_date_style = 0x7f080044;
		public static final int chat_room_menu_item_splitter = 0x7f080045;
		public static final int chat_room_menu_item_text_style = 0x7f080046;
		public static final int chat_room_menu_item_wrapper = 0x7f080047;
		public static final int chat_text_date_style = 0x7f080048;
		public static final int chat_text_name_style = 0x7f080049;
		public static final int common_checkbox_style = 0x7f08004a;
		public static final int devide_line_eee = 0x7f08004b;
		public static final int edit_style_14 = 0x7f08004c;
		public static final int edit_style_15 = 0x7f08004d;
		public static final int edit_style_16 = 0x7f08004e;
		public static final int edit_style_17 = 0x7f08004f;
		public static final int edit_style_18 = 0x7f080050;
		public static final int edit_style_45 = 0x7f080051;
		public static final int image_style_18 = 0x7f080052;
		public static final int image_style_20 = 0x7f080053;
		public static final int image_style_22 = 0x7f080054;
		public static final int image_style_25 = 0x7f080055;
		public static final int image_style_27 = 0x7f080056;
		public static final int image_style_30 = 0x7f080057;
		public static final int image_style_35 = 0x7f080058;
		public static final int image_style_40 = 0x7f080059;
		public static final int image_style_45 = 0x7f08005a;
		public static final int image_style_50 = 0x7f08005b;
		public static final int image_style_55 = 0x7f08005c;
		public static final int image_style_60 = 0x7f08005d;
		public static final int image_style_arrow = 0x7f08005e;
		public static final int image_style_switch = 0x7f08005f;
		public static final int layout_line_style = 0x7f080060;
		public static final int layout_style_cline = 0x7f080061;
		public static final int layout_style_ff = 0x7f080062;
		public static final int layout_style_ffv = 0x7f080063;
		public static final int layout_style_mm = 0x7f080064;
		public static final int layout_style_mmh = 0x7f080065;
		public static final int layout_style_mmv = 0x7f080066;
		public static final int layout_style_mw = 0x7f080067;
		public static final int layout_style_mwh = 0x7f080068;
		public static final int layout_style_mwv = 0x7f080069;
		public static final int layout_style_vline = 0x7f08006a;
		public static final int layout_style_weight_h1 = 0x7f08006b;
		public static final int layout_style_weight_w1 = 0x7f08006c;
		public static final int layout_style_wm = 0x7f08006d;
		public static final int layout_style_wmv = 0x7f08006e;
		public static final int layout_style_ww = 0x7f08006f;
		public static final int layout_style_wwh = 0x7f080070;
		public static final int layout_style_wwv = 0x7f080071;
		public static final int more_item_style = 0x7f080072;
		public static final int pull_to_refresh_style = 0x7f080073;
		public static final int pull_to_refresh_subtext_style = 0x7f080074;
		public static final int setting_item_text_style = 0x7f080075;
		public static final int tab_text_style = 0x7f080076;
		public static final int text_style_black = 0x7f080077;
		public static final int text_style_black12 = 0x7f080078;
		public static final int text_style_black14 = 0x7f080079;
		public static final int text_style_black15 = 0x7f08007a;
		public static final int text_style_black16 = 0x7f08007b;
		public static final int text_style_black18 = 0x7f08007c;
		public static final int text_style_black20 = 0x7f08007d;
		public static final int text_style_black24 = 0x7f08007e;
		public static final int text_style_black30 = 0x7f08007f;
		public static final int text_style_black45 = 0x7f080080;
		public static final int text_style_black50 = 0x7f080081;
		public static final int text_style_blue = 0x7f080082;
		public static final int text_style_blue14 = 0x7f080083;
		public static final int text_style_blue15 = 0x7f080084;
		public static final int text_style_blue16 = 0x7f080085;
		public static final int text_style_dlg_btn = 0x7f080086;
		public static final int text_style_dlg_content = 0x7f080087;
		public static final int text_style_gray = 0x7f080088;
		public static final int text_style_gray11 = 0x7f080089;
		public static final int text_style_gray12 = 0x7f08008a;
		public static final int text_style_gray13 = 0x7f08008b;
		public static final int text_style_gray14 = 0x7f08008c;
		public static final int text_style_gray15 = 0x7f08008d;
		public static final int text_style_gray16 = 0x7f08008e;
		public static final int text_style_gray30 = 0x7f08008f;
		public static final int text_style_normal = 0x7f080090;
		public static final int text_style_red = 0x7f080091;
		public static final int text_style_red12 = 0x7f080092;
		public static final int text_style_red14 = 0x7f080093;
		public static final int text_style_red15 = 0x7f080094;
		public static final int text_style_red16 = 0x7f080095;
		public static final int text_style_red18 = 0x7f080096;
		public static final int text_style_red20 = 0x7f080097;
		public static final int text_style_white = 0x7f080098;
		public static final int text_style_white11 = 0x7f080099;
		public static final int text_style_white12 = 0x7f08009a;
		public static final int text_style_white13 = 0x7f08009b;
		public static final int text_style_white14 = 0x7f08009c;
		public static final int text_style_white15 = 0x7f08009d;
		public static final int text_style_white16 = 0x7f08009e;
		public static final int text_style_white18 = 0x7f08009f;
		public static final int text_style_white20 = 0x7f0800a0;
		public static final int text_style_white22 = 0x7f0800a1;
		public static final int text_style_white25 = 0x7f0800a2;
		public static final int text_style_white30 = 0x7f0800a3;
		public static final int text_style_yellow = 0x7f0800a4;
		public static final int text_style_yellow12 = 0x7f0800a5;
		public static final int text_style_yellow14 = 0x7f0800a6;
		public static final int text_style_yellow15 = 0x7f0800a7;
		public static final int text_style_yellow16 = 0x7f0800a8;
		public static final int text_style_yellow18 = 0x7f0800a9;
		public static final int text_style_yellow20 = 0x7f0800aa;

		public static final int GridPasswordView_TextView = 0x7f080022;
		public static final int GridPasswordView_EditText = 0x7f080021;
		public static final int GridPasswordView_Divider = 0x7f080020;

		public static final int AddBankCardTextViewStyle = 0x7f080003;
		public static final int AnimBottom = 0x7f080004;
		public static final int AnimFade = 0x7f080005;
		public static final int AnimFade2 = 0x7f080006;
		public static final int AnimHead = 0x7f080007;
		public static final int AnimTop = 0x7f080008;
		public static final int AnimTop2 = 0x7f080009;
		public static final int Anim_style = 0x7f08000a;
		public static final int BindBankCardBottomStyle = 0x7f08000e;
		public static final int BindBankCardEditTextStyle = 0x7f08000f;
		public static final int BindBankCardHintStyle = 0x7f080010;
		public static final int BindBankCardRLayoutStyle = 0x7f080011;
		public static final int BindBankCardTextViewStyle = 0x7f080012;
		public static final int ChangeButtonStyle = 0x7f080013;
		public static final int ChangeLeftTextViewStyle = 0x7f080014;
		public static final int DialogButtonStyle = 0x7f080016;
		public static final int DialogClosedButtonStyle = 0x7f080017;
		public static final int DialogPayTypeRightArrow = 0x7f080018;
		public static final int DialogPayTypeStyle = 0x7f080019;
		public static final int DialogTitleStyle = 0x7f08001b;
		public static final int DividerStyle = 0x7f08001c;
		public static final int DividerStyleNoHead = 0x7f08001d;
		public static final int GridPasswordStyle = 0x7f08001e;
		public static final int HeadScale = 0x7f080023;
		public static final int MyAlertDialog = 0x7f080027;
		public static final int MyDialogStyle = 0x7f080028;
		public static final int MyDialogStyleBottom = 0x7f080029;
		public static final int MyDialogStyleTop = 0x7f08002a;
		public static final int PayTypeIconStyle = 0x7f08002b;
		public static final int ReceivedMoneyStyle = 0x7f08002c;
		public static final int RecordReceivedCountStyle = 0x7f08002d;
		public static final int RecordReceivedCountTextStyle = 0x7f08002e;
		public static final int RedPacketCheckStyle = 0x7f08002f;
		public static final int RedPacketGreetingStyle = 0x7f080030;
		public static final int RedPacketIconStyle = 0x7f080031;
		public static final int RedPacketSponsorIconStyle = 0x7f080032;
		public static final int RedPacketSponsorStyle = 0x7f080033;
		public static final int SendMoneyBottomTextStyle = 0x7f080034;
		public static final int SendMoneyButtonStyle = 0x7f080035;
		public static final int SendMoneyEditTextStyle = 0x7f080036;
		public static final int SendMoneyGreetingsStyle = 0x7f080037;
		public static final int SendMoneyGroupRuleTipsStyle = 0x7f080038;
		public static final int SendMoneyLeftTextViewStyle = 0x7f080039;
		public static final int SendMoneyRLayoutStyle = 0x7f08003a;
		public static final int SendMoneyRightTextViewStyle = 0x7f08003b;
	};

	public static final class string {
		public static final int Add_a_button_was_clicked = 0x7f090000;
		public static final int Add_a_friend = 0x7f090001;
		public static final int Add_group_members_fail = 0x7f090002;
		public static final int Agree_with_failure = 0x7f090003;
		public static final int Agreed_to_your_group_chat_application = 0x7f090004;
		public static final int Application_and_notify = 0x7f090005;
		public static final int Apply_to_the_group_of = 0x7f090006;
		public static final int Are_agree_with = 0x7f090007;
		public static final int Are_connected_to_each_other = 0x7f090008;
		public static final int Are_logged_out = 0x7f090009;
		public static final int Are_moving_to_blacklist = 0x7f09000a;
		public static final int Are_refuse_with = 0x7f09012c;
		public static final int Are_removed = 0x7f09000b;
		public static final int Cant_chat_with_yourself = 0x7f09000c;
		public static final int Change_the_group_name = 0x7f09000d;
		public static final int Confirm_password_cannot_be_empty = 0x7f09000e;
		public static final int Connection_failure = 0x7f09000f;
		public static final int Current_version = 0x7f090010;
		public static final int Delete_failed = 0x7f090011;
		public static final int Delete_the_contact = 0x7f090012;
		public static final int Did_not_download = 0x7f090013;
		public static final int Dissolve_group_chat_tofail = 0x7f090014;
		public static final int Download_the_pictures = 0x7f090015;
		public static final int Download_the_pictures_new = 0x7f090016;
		public static final int Empty_the_chat_record = 0x7f090017;
		public static final int Exit_the_group_chat = 0x7f090018;
		public static final int Exit_the_group_chat_failure = 0x7f090019;
		public static final int Failed_to_create_chat_room = 0x7f09012d;
		public static final int Failed_to_create_groups = 0x7f09001a;
		public static final int Failed_to_download_file = 0x7f09001b;
		public static final int Failed_to_get_group_chat_information = 0x7f09001c;
		public static final int Failed_to_join_the_group_chat = 0x7f09001d;
		public static final int File_does_not_exist = 0x7f09001e;
		public static final int Group_chat = 0x7f09001f;
		public static final int Group_chat_information = 0x7f090020;
		public static final int Group_chat_profile = 0x7f090021;
		public static final int Group_name_cannot_be_empty = 0x7f090022;
		public static final int Group_of_Lord = 0x7f090023;
		public static final int Hands_free = 0x7f090024;
		public static final int Has_agreed_to = 0x7f090025;
		public static final int Has_agreed_to_your_friend_request = 0x7f090026;
		public static final int Has_been_cancelled = 0x7f090027;
		public static final int Has_refused_to = 0x7f090028;
		public static final int Have_downloaded = 0x7f090029;
		public static final int In_the_call = 0x7f09002a;
		public static final int Into_the_blacklist = 0x7f09002b;
		public static final int Introduction = 0x7f09002c;
		public static final int Invite_you_to_join_a_group_chat = 0x7f09002d;
		public static final int Is_download_voice_click_later = 0x7f09002e;
		public static final int Is_landing = 0x7f09002f;
		public static final int Is_moved_into_blacklist = 0x7f090030;
		public static final int Is_not_yet_connected_to_the_server = 0x7f090031;
		public static final int Is_sending_a_request = 0x7f090032;
		public static final int Is_the_registered = 0x7f090033;
		public static final int Is_to_create_a_group_chat = 0x7f090034;
		public static final int Is_unblock = 0x7f090035;
		public static final int Join_the_group_chat = 0x7f090036;
		public static final int Log_Upload_failed = 0x7f090037;
		public static final int Log_uploaded_successfully = 0x7f090038;
		public static final int Login_failed = 0x7f090039;
		public static final int Logoff_notification = 0x7f09003a;
		public static final int Making_sure_your_location = 0x7f09003b;
		public static final int Modify_the_group_description_successful = 0x7f09012e;
		public static final int Modify_the_group_name_successful = 0x7f09003c;
		public static final int Move_into_blacklist_failure = 0x7f09003d;
		public static final int Move_into_blacklist_success = 0x7f09003e;
		public static final int Move_into_the_blacklist_new = 0x7f09003f;
		public static final int Network_error = 0x7f090040;
		public static final int Not_Set = 0x7f090041;
		public static final int Open_group_chat = 0x7f090042;
		public static final int Open_group_members_invited = 0x7f090043;
		public static final int Open_the_equipment_failure = 0x7f090044;
		public static final int Password_cannot_be_empty = 0x7f090045;
		public static final int Please_enter_a_username = 0x7f090046;
		public static final int Recording_without_permission = 0x7f090047;
		public static final int Refuse_with_failure = 0x7f09012f;

		public static final int Refused = 0x7f090048;
		public static final int Registered_successfully = 0x7f090049;
		public static final int Registration_failed = 0x7f090130;

		public static final int Remove_the_notification = 0x7f09004a;
		public static final int Removed_from_the_failure = 0x7f09004b;
		public static final int Request_add_buddy_failure = 0x7f09004c;
		public static final int Request_to_add_you_as_a_friend = 0x7f09004d;
		public static final int Request_to_join = 0x7f09004e;
		public static final int Select_the_contact = 0x7f09004f;
		public static final int Send_the_following_pictures = 0x7f090050;
	}

}
