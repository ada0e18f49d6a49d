package com.dalmevia.rewards;

public final class R {
    private R(){}
    public static final class color {
        private color(){}
        public static int bg = 2131034145;
        public static int brand = 2131034146;
        public static int brand_bg = 2131034147;
        public static int brand_dark = 2131034148;
        public static int brand_light = 2131034149;
        public static int brand_line = 2131034150;
        public static int line_soft = 2131034171;
        public static int price = 2131034186;
        public static int status_bar = 2131034201;
        public static int success = 2131034202;
        public static int text_1 = 2131034209;
        public static int text_2 = 2131034210;
        public static int text_3 = 2131034211;
        public static int text_4 = 2131034212;
        public static int warning = 2131034215;
        public static int white = 2131034216;
    }

    public static final class drawable {
        private drawable(){}
        public static int bg_avatar_round = 2131165263;
        public static int bg_btn_ghost = 2131165264;
        public static int bg_btn_outline = 2131165265;
        public static int bg_btn_primary = 2131165266;
        public static int bg_btn_primary_orange = 2131165267;
        public static int bg_card = 2131165268;
        public static int bg_dash_line = 2131165269;
        public static int bg_input = 2131165270;
        public static int bg_jd_hero = 2131165271;
        public static int bg_price_tag = 2131165272;
        public static int bg_search_box = 2131165273;
        public static int bg_tag = 2131165274;
        public static int bg_tag_platform = 2131165275;
        public static int bg_tag_warn = 2131165276;
        public static int bg_tip_warn = 2131165277;
        public static int bg_white_card = 2131165278;
        public static int ic_close_circle = 2131165293;
        public static int ic_fire = 2131165294;
        public static int ic_home = 2131165295;
        public static int ic_mine = 2131165296;
        public static int ic_notification = 2131165297;
        public static int ic_orders = 2131165298;
    }

    public static final class id {
        private id(){}
        public static int boxCode = 2131230785;
        public static int boxCompareTip = 2131230786;
        public static int boxHot = 2131230787;
        public static int boxJd = 2131230788;
        public static int boxSearch = 2131230789;
        public static int btnAlipay = 2131230790;
        public static int btnAll = 2131230791;
        public static int btnApplyWithdraw = 2131230792;
        public static int btnBack = 2131230793;
        public static int btnBuy = 2131230794;
        public static int btnClose = 2131230795;
        public static int btnCopy = 2131230796;
        public static int btnCopyLink = 2131230797;
        public static int btnEarn = 2131230798;
        public static int btnLogin = 2131230799;
        public static int btnLogout = 2131230800;
        public static int btnOpen = 2131230801;
        public static int btnPaste = 2131230802;
        public static int btnRecover = 2131230803;
        public static int btnRetry = 2131230804;
        public static int btnSearch = 2131230805;
        public static int btnSearchGo = 2131230806;
        public static int btnSendCode = 2131230807;
        public static int btnSubmit = 2131230808;
        public static int btnSwitchMode = 2131230809;
        public static int btnView = 2131230810;
        public static int btnWechat = 2131230811;
        public static int btnWithdraw = 2131230812;
        public static int card = 2131230814;
        public static int catGrid = 2131230815;
        public static int catIcon = 2131230816;
        public static int catLabel = 2131230817;
        public static int clipBar = 2131230822;
        public static int clipClose = 2131230823;
        public static int clipCoupon = 2131230824;
        public static int clipSearch = 2131230825;
        public static int clipTag = 2131230826;
        public static int clipText = 2131230827;
        public static int container = 2131230830;
        public static int etAmount = 2131230842;
        public static int etCode = 2131230843;
        public static int etEmail = 2131230844;
        public static int etKeyword = 2131230845;
        public static int etPassword = 2131230846;
        public static int iconHome = 2131230856;
        public static int iconMine = 2131230857;
        public static int iconOrders = 2131230858;
        public static int iconRecommend = 2131230859;
        public static int imgCover = 2131230863;
        public static int itemFavorites = 2131230867;
        public static int itemMessages = 2131230868;
        public static int itemSecurity = 2131230869;
        public static int itemSettings = 2131230870;
        public static int itemWithdraw = 2131230871;
        public static int ivAvatar = 2131230873;
        public static int ivPic = 2131230874;
        public static int labelHome = 2131230875;
        public static int labelMine = 2131230876;
        public static int labelOrders = 2131230877;
        public static int labelRecommend = 2131230878;
        public static int navBar = 2131230886;
        public static int quickRow = 2131230899;
        public static int recycler = 2131230901;
        public static int refresh = 2131230902;
        public static int rowClearCache = 2131230905;
        public static int rowIcp = 2131230906;
        public static int rowUpdate = 2131230907;
        public static int stateBox = 2131230933;
        public static int syncBar = 2131230936;
        public static int tabAll = 2131230937;
        public static int tabHome = 2131230938;
        public static int tabJd = 2131230939;
        public static int tabMine = 2131230940;
        public static int tabOrders = 2131230942;
        public static int tabPdd = 2131230943;
        public static int tabRecommend = 2131230944;
        public static int tabTaobao = 2131230945;
        public static int tvAbout = 2131230969;
        public static int tvAlipay = 2131230970;
        public static int tvAmount = 2131230971;
        public static int tvAssetTip = 2131230972;
        public static int tvAvatar = 2131230973;
        public static int tvBalance = 2131230974;
        public static int tvBody = 2131230975;
        public static int tvChannel = 2131230976;
        public static int tvCommission = 2131230977;
        public static int tvCompareBody = 2131230978;
        public static int tvCompareTip = 2131230979;
        public static int tvCoupon = 2131230980;
        public static int tvDesc = 2131230981;
        public static int tvEmpty = 2131230982;
        public static int tvError = 2131230983;
        public static int tvExpect = 2131230984;
        public static int tvFrozen = 2131230985;
        public static int tvHeader = 2131230986;
        public static int tvIcp = 2131230987;
        public static int tvNickname = 2131230988;
        public static int tvOrderInvalid = 2131230989;
        public static int tvOrderRunning = 2131230990;
        public static int tvOrderTotal = 2131230991;
        public static int tvOrigin = 2131230992;
        public static int tvPending = 2131230993;
        public static int tvPhone = 2131230994;
        public static int tvPlatform = 2131230995;
        public static int tvPrice = 2131230996;
        public static int tvPriceCompare = 2131230997;
        public static int tvRecover = 2131230998;
        public static int tvSales = 2131230999;
        public static int tvSearchHint = 2131231000;
        public static int tvState = 2131231001;
        public static int tvStatus = 2131231002;
        public static int tvSyncHint = 2131231003;
        public static int tvTime = 2131231004;
        public static int tvTip = 2131231005;
        public static int tvTitle = 2131231006;
        public static int tvTotalSaved = 2131231007;
        public static int tvVersion = 2131231008;
        public static int tvWechat = 2131231009;
        public static int userCard = 2131231014;
    }

    public static final class layout {
        private layout(){}
        public static int activity_favorites = 2131427356;
        public static int activity_item_detail = 2131427357;
        public static int activity_jd_zone = 2131427358;
        public static int activity_login = 2131427359;
        public static int activity_messages = 2131427360;
        public static int activity_native_main = 2131427361;
        public static int activity_search = 2131427362;
        public static int activity_settings = 2131427363;
        public static int activity_withdraw = 2131427364;
        public static int activity_withdraw_apply = 2131427365;
        public static int dialog_convert_fail = 2131427367;
        public static int dialog_convert_success = 2131427368;
        public static int fragment_home = 2131427369;
        public static int fragment_mine = 2131427370;
        public static int fragment_orders = 2131427371;
        public static int fragment_recommend = 2131427372;
        public static int item_card = 2131427375;
        public static int item_jd_cat = 2131427376;
        public static int item_message = 2131427377;
        public static int item_order = 2131427378;
        public static int item_withdraw = 2131427379;
    }

    public static final class mipmap {
        private mipmap(){}
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;
    }

    public static final class string {
        private string(){}
        public static int app_name = 2131558428;
    }

    public static final class style {
        private style(){}
        public static int FilterTab = 2131624097;
        public static int MenuArrow = 2131624098;
        public static int MenuDivider = 2131624099;
        public static int MenuRow = 2131624100;
        public static int MenuText = 2131624101;
        public static int NavIcon = 2131624102;
        public static int NavLabel = 2131624103;
        public static int NavTab = 2131624104;
        public static int RecPlatTab = 2131624115;
        public static int StatCol = 2131624133;
        public static int StatLabel = 2131624134;
        public static int StatNum = 2131624135;
        public static int TextBody = 2131624192;
        public static int TextCaption = 2131624193;
        public static int TextTitle = 2131624194;
        public static int Theme_Cps = 2131624217;
        public static int Theme_Cps_AppCompat = 2131624218;
    }

    public static final class xml {
        private xml(){}
        public static int file_paths = 2131755008;
    }
}
