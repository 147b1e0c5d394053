package com.example.lingo;

/**
 * R
 */
public final class R {
    private R() {
    }

    /**
     * anim
     */
    public static final class anim {
        public static int in_from_right = 0x7f01001f;
        public static int out_to_left = 0x7f01002f;
        public static int slide_down = 0x7f010030;
        public static int slide_up = 0x7f010031;

        private anim() {
        }
    }

    /**
     * color
     */
    public static final class color {
        public static int bgColor = 0x7f050021;
        public static int black = 0x7f050022;
        public static int bottomBgColor = 0x7f050023;
        public static int chatBubbleColor = 0x7f050032;
        public static int languageSelectedColor = 0x7f05007b;
        public static int purpleBubbleColor = 0x7f050314;
        public static int purpleColor = 0x7f050315;
        public static int textBlack = 0x7f050322;
        public static int textGold = 0x7f050323;
        public static int textGray = 0x7f050324;
        public static int textGray55 = 0x7f050325;
        public static int themeColor = 0x7f050326;
        public static int white = 0x7f05032d;

        private color() {
        }
    }

    /**
     * dimen
     */
    public static final class dimen {
        public static int fragment_horizontal_margin = 0x7f060093;
        public static int fragment_vertical_margin = 0x7f060094;

        private dimen() {
        }
    }

    /**
     * drawable
     */
    public static final class drawable {
        public static int ic_record_pause = 0x7f0700ab;
        public static int ic_record_record = 0x7f0700ac;
        public static int loading = 0x7f0700af;
        public static int selector_btn_bg = 0x7f0700f8;
        public static int selector_charge_product_bg = 0x7f0700f9;
        public static int shape_chat_speakcontent_bg = 0x7f0700fa;
        public static int shape_chat_speakname_bg = 0x7f0700fb;
        public static int shape_chat_speakname_purple_bg = 0x7f0700fc;
        public static int shape_corner_border_bg = 0x7f0700fd;
        public static int shape_corner_thin_border_bg = 0x7f0700fe;
        public static int shape_login_name_bg = 0x7f0700ff;
        public static int shape_login_pwd_white_bg = 0x7f070100;
        public static int shape_user_charge_bg = 0x7f070101;
        public static int shape_user_info_bg = 0x7f070102;

        private drawable() {
        }
    }

    /**
     * id
     */
    public static final class id {
        public static int catalog = 0x7f08006f;
        public static int charge_alipay = 0x7f080078;
        public static int charge_alipay_select = 0x7f080079;
        public static int charge_btn = 0x7f08007a;
        public static int charge_product_dayPrice = 0x7f08007b;
        public static int charge_product_list = 0x7f08007c;
        public static int charge_product_price = 0x7f08007d;
        public static int charge_product_title = 0x7f08007e;
        public static int charge_wxpay = 0x7f08007f;
        public static int charge_wxpay_select = 0x7f080080;
        public static int contactUs_contact = 0x7f08008e;
        public static int contactUs_content = 0x7f08008f;
        public static int contactUs_email = 0x7f080090;
        public static int contactUs_okButton = 0x7f080091;
        public static int detail_add5_btn = 0x7f0800ad;
        public static int detail_bottom = 0x7f0800ae;
        public static int detail_btn_share = 0x7f0800af;
        public static int detail_btn_type = 0x7f0800b0;
        public static int detail_center = 0x7f0800b1;
        public static int detail_minus5_btn = 0x7f0800b2;
        public static int detail_play_btn = 0x7f0800b3;
        public static int detail_seekBar = 0x7f0800b4;
        public static int detail_tv = 0x7f0800b5;
        public static int detail_tvCurrentTime = 0x7f0800b6;
        public static int detail_tvTotalTime = 0x7f0800b7;
        public static int language_from = 0x7f08011e;
        public static int language_item_title_bg = 0x7f08011f;
        public static int language_to = 0x7f080120;
        public static int login_agree_terms = 0x7f08012a;
        public static int login_agree_terms_text = 0x7f08012b;
        public static int login_btn = 0x7f08012c;
        public static int login_hw = 0x7f08012d;
        public static int login_name_bg = 0x7f08012e;
        public static int login_name_et = 0x7f08012f;
        public static int login_name_tv = 0x7f080130;
        public static int login_pwd_bg = 0x7f080131;
        public static int login_pwd_et = 0x7f080132;
        public static int login_pwd_tv = 0x7f080133;
        public static int login_wx = 0x7f080134;
        public static int main = 0x7f080136;
        public static int main_bottom_record_btn = 0x7f080137;
        public static int main_bottom_record_btn2 = 0x7f080138;
        public static int main_bottom_record_layout = 0x7f080139;
        public static int main_bottom_record_layout2 = 0x7f08013a;
        public static int main_bottom_textView = 0x7f08013b;
        public static int main_bottom_textView2 = 0x7f08013c;
        public static int menu_copy = 0x7f080156;
        public static int menu_share = 0x7f080157;
        public static int mine_listView = 0x7f08015a;
        public static int mine_listView_item_title = 0x7f08015b;
        public static int mine_list_switchButton = 0x7f08015c;
        public static int mine_list_textView = 0x7f08015d;
        public static int mine_usr_charge = 0x7f08015e;
        public static int mine_usr_info_bg = 0x7f08015f;
        public static int mine_usr_login = 0x7f080160;
        public static int mine_usr_logo = 0x7f080161;
        public static int mine_usr_name = 0x7f080162;
        public static int mine_usr_subTitle = 0x7f080163;
        public static int mine_usr_vip_image = 0x7f080164;
        public static int rc_chatlist = 0x7f0801c0;
        public static int rc_content = 0x7f0801c1;
        public static int rc_content_content = 0x7f0801c2;
        public static int rc_content_name = 0x7f0801c3;
        public static int rc_gif_content = 0x7f0801c4;
        public static int rc_gif_name = 0x7f0801c5;
        public static int rc_header_time = 0x7f0801c6;
        public static int rc_tv_speakcontent = 0x7f0801c7;
        public static int rc_tv_speakername = 0x7f0801c8;
        public static int setting_aboutUs_agreement = 0x7f0801ea;
        public static int setting_aboutUs_copyright = 0x7f0801eb;
        public static int setting_aboutUs_logo = 0x7f0801ec;
        public static int setting_aboutUs_private = 0x7f0801ed;
        public static int setting_aboutUs_version = 0x7f0801ee;
        public static int title = 0x7f080239;
        public static int toolbar = 0x7f08023d;
        public static int toolbar_aboutUs_back = 0x7f08023e;
        public static int toolbar_arrow = 0x7f08023f;
        public static int toolbar_contactUs_back = 0x7f080240;
        public static int toolbar_contact_us = 0x7f080241;
        public static int toolbar_detail = 0x7f080242;
        public static int toolbar_detail_back = 0x7f080243;
        public static int toolbar_detail_title = 0x7f080244;
        public static int toolbar_from_language = 0x7f080245;
        public static int toolbar_language = 0x7f080246;
        public static int toolbar_language_arrow = 0x7f080247;
        public static int toolbar_language_back = 0x7f080248;
        public static int toolbar_language_from_language = 0x7f080249;
        public static int toolbar_language_to_language = 0x7f08024a;
        public static int toolbar_login_back = 0x7f08024b;
        public static int toolbar_mine = 0x7f08024c;
        public static int toolbar_setting = 0x7f08024d;
        public static int toolbar_setting_back = 0x7f08024e;
        public static int toolbar_to_language = 0x7f08024f;

        private id() {
        }
    }

    /**
     * layout
     */
    public static final class layout {
        public static int activity_about_us = 0x7f0b001c;
        public static int activity_charge = 0x7f0b001d;
        public static int activity_contact_us = 0x7f0b001e;
        public static int activity_detail = 0x7f0b001f;
        public static int activity_huawei_charge = 0x7f0b0021;
        public static int activity_language = 0x7f0b0022;
        public static int activity_main = 0x7f0b0023;
        public static int activity_mine = 0x7f0b0024;
        public static int charge_list_product = 0x7f0b0025;
        public static int detail_share_dialog = 0x7f0b0036;
        public static int fragment_login = 0x7f0b0037;
        public static int language_list_item = 0x7f0b0044;
        public static int mine_list_item = 0x7f0b0058;
        public static int mine_list_switch_item = 0x7f0b0059;
        public static int rc_chat_header = 0x7f0b0080;
        public static int rc_chat_item_layout = 0x7f0b0081;

        private layout() {
        }
    }

    /**
     * mipmap
     */
    public static final class mipmap {
        public static int bf_ico_add5 = 0x7f0d0000;
        public static int bf_ico_minus5 = 0x7f0d0001;
        public static int close = 0x7f0d0002;
        public static int content_speak = 0x7f0d0003;
        public static int content_speak_stic = 0x7f0d0004;
        public static int default_logo = 0x7f0d0005;
        public static int ic_launcher = 0x7f0d0006;
        public static int ic_launcher_foreground = 0x7f0d0007;
        public static int ic_launcher_round = 0x7f0d0008;
        public static int ico_fh = 0x7f0d0009;
        public static int ico_home = 0x7f0d000a;
        public static int ico_mine = 0x7f0d000b;
        public static int icon_1024 = 0x7f0d000c;
        public static int icon_alipay = 0x7f0d000d;
        public static int icon_share = 0x7f0d000e;
        public static int icon_wxpay = 0x7f0d000f;
        public static int pay_selected = 0x7f0d0010;
        public static int three_dot = 0x7f0d0011;
        public static int title_exchange = 0x7f0d0012;
        public static int title_exchange2 = 0x7f0d0013;
        public static int title_speak = 0x7f0d0014;
        public static int title_speak_stic = 0x7f0d0015;
        public static int vip = 0x7f0d0016;
        public static int wd_next = 0x7f0d0017;
        public static int wx_login_logo = 0x7f0d0018;

        private mipmap() {
        }
    }

    /**
     * string
     */
    public static final class string {
        public static int about_us_title = 0x7f0f001b;
        public static int active = 0x7f0f001c;
        public static int agc_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034 = 0x7f0f001e;
        public static int agc_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 0x7f0f001f;
        public static int agc_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 = 0x7f0f0020;
        public static int agc_1F79ACBA9BD8A7666759524C3052C88689CBB5873811854517CBBE65DC268EAA = 0x7f0f0021;
        public static int agc_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 0x7f0f0022;
        public static int agc_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 0x7f0f0023;
        public static int agc_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 0x7f0f0024;
        public static int agc_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 = 0x7f0f0025;
        public static int agc_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 = 0x7f0f0026;
        public static int agc_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 0x7f0f0027;
        public static int agc_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B = 0x7f0f0028;
        public static int agc_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F = 0x7f0f0029;
        public static int agc_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 0x7f0f002a;
        public static int agc_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 = 0x7f0f002b;
        public static int agc_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 = 0x7f0f002c;
        public static int agc_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 0x7f0f002d;
        public static int agc_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 = 0x7f0f002e;
        public static int agc_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 = 0x7f0f002f;
        public static int agc_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952 = 0x7f0f0030;
        public static int agc_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD = 0x7f0f0031;
        public static int agc_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB = 0x7f0f0032;
        public static int agc_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F = 0x7f0f0033;
        public static int agc_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 = 0x7f0f0034;
        public static int agc_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B = 0x7f0f0035;
        public static int agc_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19 = 0x7f0f0036;
        public static int agc_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 = 0x7f0f0037;
        public static int agc_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B = 0x7f0f0038;
        public static int agc_B9EAB77AB7FDFB9A9577EEAC5B15C13D00CD198883FD8D2BCF6CD048B1DB8EAC = 0x7f0f0039;
        public static int agc_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 = 0x7f0f003a;
        public static int agc_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E = 0x7f0f003b;
        public static int agc_D96112F0F656550C8068DE16CF313478D253DDAF4E18EEE01F6D94CA6DD5013F = 0x7f0f003c;
        public static int agc_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 = 0x7f0f003d;
        public static int agc_F56D9E20C47154729D3F411FD73FA2BDDF0330EB0A9873ACC352CC371FC5A767 = 0x7f0f003e;
        public static int agc_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862 = 0x7f0f003f;
        public static int agc_plugin_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034 = 0x7f0f0040;
        public static int agc_plugin_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 0x7f0f0041;
        public static int agc_plugin_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 = 0x7f0f0042;
        public static int agc_plugin_20C39C427C0DC45EDDE623F1961B39EF8692D82E13D5C53E83B87FE9C2545BE3 = 0x7f0f0043;
        public static int agc_plugin_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 0x7f0f0044;
        public static int agc_plugin_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 0x7f0f0045;
        public static int agc_plugin_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 0x7f0f0046;
        public static int agc_plugin_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 = 0x7f0f0047;
        public static int agc_plugin_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 = 0x7f0f0048;
        public static int agc_plugin_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 0x7f0f0049;
        public static int agc_plugin_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B = 0x7f0f004a;
        public static int agc_plugin_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F = 0x7f0f004b;
        public static int agc_plugin_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 0x7f0f004c;
        public static int agc_plugin_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 = 0x7f0f004d;
        public static int agc_plugin_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 = 0x7f0f004e;
        public static int agc_plugin_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 0x7f0f004f;
        public static int agc_plugin_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 = 0x7f0f0050;
        public static int agc_plugin_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 = 0x7f0f0051;
        public static int agc_plugin_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952 = 0x7f0f0052;
        public static int agc_plugin_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD = 0x7f0f0053;
        public static int agc_plugin_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB = 0x7f0f0054;
        public static int agc_plugin_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F = 0x7f0f0055;
        public static int agc_plugin_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 = 0x7f0f0056;
        public static int agc_plugin_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B = 0x7f0f0057;
        public static int agc_plugin_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19 = 0x7f0f0058;
        public static int agc_plugin_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 = 0x7f0f0059;
        public static int agc_plugin_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B = 0x7f0f005a;
        public static int agc_plugin_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 = 0x7f0f005b;
        public static int agc_plugin_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E = 0x7f0f005c;
        public static int agc_plugin_DA2F073E06F78938166F247273729DFE465BF7E46105C13CE7CC651047BF0CA4 = 0x7f0f005d;
        public static int agc_plugin_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 = 0x7f0f005e;
        public static int agc_plugin_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862 = 0x7f0f005f;
        public static int agree = 0x7f0f0060;
        public static int allow_mic = 0x7f0f0061;
        public static int allow_mic_detail = 0x7f0f0062;
        public static int app_name = 0x7f0f0064;
        public static int auto_renewable_subscription = 0x7f0f0066;
        public static int buy = 0x7f0f006d;
        public static int cancel = 0x7f0f0075;
        public static int cancel_state = 0x7f0f0076;
        public static int charge = 0x7f0f007a;
        public static int charge_title = 0x7f0f007b;
        public static int check_update = 0x7f0f007c;
        public static int chinese_english_auto = 0x7f0f007d;
        public static int choose_a_package = 0x7f0f007e;
        public static int click_to_retry = 0x7f0f0080;
        public static int commit = 0x7f0f0081;
        public static int consumable_products = 0x7f0f0082;
        public static int consumables_label = 0x7f0f0083;
        public static int contact_us = 0x7f0f0084;
        public static int contact_us_title = 0x7f0f0085;
        public static int conversation_mode = 0x7f0f0086;
        public static int detail_btn_all = 0x7f0f0087;
        public static int detail_btn_ori = 0x7f0f0088;
        public static int detail_btn_trs = 0x7f0f0089;
        public static int detail_close_copy = 0x7f0f008a;
        public static int detail_share_audio = 0x7f0f008b;
        public static int detail_share_copy = 0x7f0f008c;
        public static int detail_title = 0x7f0f008d;
        public static int english = 0x7f0f008e;
        public static int errcode_cancel = 0x7f0f008f;
        public static int errcode_deny = 0x7f0f0090;
        public static int errcode_success = 0x7f0f0091;
        public static int errcode_unknown = 0x7f0f0092;
        public static int errcode_unsupported = 0x7f0f0093;
        public static int exit_app = 0x7f0f0096;
        public static int expire = 0x7f0f0097;
        public static int external_error = 0x7f0f0099;
        public static int fail = 0x7f0f009c;
        public static int from_language_name = 0x7f0f009d;
        public static int gems_count_tips = 0x7f0f009e;
        public static int hidden_level = 0x7f0f009f;
        public static int hidden_level_has_been_purchsed = 0x7f0f00a0;
        public static int huawei_account_quick_login = 0x7f0f00bf;
        public static int i_agree_to_the_terms_and_conditions = 0x7f0f00c1;
        public static int image_describe = 0x7f0f00c3;
        public static int in_common_use = 0x7f0f00c4;
        public static int input_information = 0x7f0f00c5;
        public static int input_question = 0x7f0f00c6;
        public static int lingo_agree_privacy = 0x7f0f00c8;
        public static int lingo_privacy = 0x7f0f00c9;
        public static int list_of_speakers = 0x7f0f00ca;
        public static int login_password = 0x7f0f00cb;
        public static int login_password_hint = 0x7f0f00cc;
        public static int login_title = 0x7f0f00cd;
        public static int login_user_name = 0x7f0f00ce;
        public static int login_user_name_hint = 0x7f0f00cf;
        public static int manage_subscription = 0x7f0f00e0;
        public static int manually_refresh_later = 0x7f0f00e1;
        public static int member_user = 0x7f0f00f8;
        public static int non_consumable_products = 0x7f0f0137;
        public static int non_member_user = 0x7f0f0138;
        public static int not_exist_register = 0x7f0f0139;
        public static int not_login = 0x7f0f013a;
        public static int ok = 0x7f0f013b;
        public static int pay = 0x7f0f0141;
        public static int pay_fail = 0x7f0f0142;
        public static int pay_success = 0x7f0f0143;
        public static int pay_success_signfail = 0x7f0f0144;
        public static int payment_cancellation = 0x7f0f0145;
        public static int payment_failed = 0x7f0f0146;
        public static int payment_successful = 0x7f0f0147;
        public static int privacy_policy = 0x7f0f0148;
        public static int purchase_gems = 0x7f0f0149;
        public static int purchase_history_title = 0x7f0f014a;
        public static int querying_please_wait = 0x7f0f014d;
        public static int read_term_first = 0x7f0f014e;
        public static int refund_state = 0x7f0f014f;
        public static int register = 0x7f0f0150;
        public static int register_success = 0x7f0f0151;
        public static int seconds_trial_time = 0x7f0f0156;
        public static int service_one = 0x7f0f0157;
        public static int service_two = 0x7f0f0158;
        public static int setting_title = 0x7f0f0159;
        public static int share_app = 0x7f0f015a;
        public static int speak = 0x7f0f015d;
        public static int success_state = 0x7f0f015f;
        public static int surplus = 0x7f0f0160;
        public static int to_language_name = 0x7f0f0161;
        public static int user_agreement = 0x7f0f0179;
        public static int usr_login = 0x7f0f017a;
        public static int usr_switch = 0x7f0f017b;
        public static int verify_signature_fail = 0x7f0f017c;
        public static int will_be = 0x7f0f017d;
        public static int yes = 0x7f0f017e;
        public static int yuan = 0x7f0f017f;

        private string() {
        }
    }

    /**
     * style
     */
    public static final class style {
        public static int Base_Theme_Lingo = 0x7f100059;
        public static int DialogFragmentNoPaddingStyle = 0x7f100124;
        public static int Theme_Lingo = 0x7f100232;
        public static int anim_dialog = 0x7f100473;

        private style() {
        }
    }

    /**
     * xml
     */
    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
        public static int file_paths = 0x7f120002;

        private xml() {
        }
    }
}
