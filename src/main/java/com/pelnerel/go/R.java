package com.pelnerel.go;

/**
 * Master class for all R types.
 */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int accent = 0x7f050019;
    public static final int badge_bg = 0x7f050022;
    public static final int badge_green = 0x7f050023;
    public static final int bg = 0x7f050024;
    public static final int bottom_nav_color = 0x7f050025;
    public static final int card_bg = 0x7f050030;
    public static final int divider = 0x7f05005f;
    public static final int emoji_bg = 0x7f050060;
    public static final int ic_launcher_background = 0x7f050067;
    public static final int price = 0x7f0502d9;
    public static final int primary = 0x7f0502da;
    public static final int primary_dark = 0x7f0502db;
    public static final int primary_light = 0x7f0502de;
    public static final int text_main = 0x7f0502f1;
    public static final int text_secondary = 0x7f0502f2;
  }

  public static final class drawable {
    private drawable() {}

    public static final int bg_badge = 0x7f070079;
    public static final int bg_banner = 0x7f07007a;
    public static final int bg_emoji = 0x7f07007b;
    public static final int bg_grade = 0x7f07007c;
    public static final int bg_search = 0x7f07007d;
    public static final int bg_tag = 0x7f07007e;
    public static final int ic_back = 0x7f07008d;
    public static final int ic_bag = 0x7f07008e;
    public static final int ic_cart = 0x7f070095;
    public static final int ic_fav = 0x7f070098;
    public static final int ic_home = 0x7f070099;
    public static final int ic_launcher_foreground = 0x7f07009b;
    public static final int ic_person = 0x7f0700a3;
    public static final int ic_refresh = 0x7f0700a4;
    public static final int ic_search = 0x7f0700a5;
    public static final int ic_store = 0x7f0700a7;
  }

  public static final class id {
    private id() {}

    public static final int address_card = 0x7f080047;
    public static final int address_container = 0x7f080048;
    public static final int bottom_nav = 0x7f080060;
    public static final int btn_action = 0x7f080065;
    public static final int btn_add = 0x7f080066;
    public static final int btn_add_cart = 0x7f080067;
    public static final int btn_back = 0x7f080068;
    public static final int btn_buy = 0x7f080069;
    public static final int btn_checkout = 0x7f08006a;
    public static final int btn_claim = 0x7f08006b;
    public static final int btn_default = 0x7f08006c;
    public static final int btn_delete = 0x7f08006d;
    public static final int btn_directory = 0x7f08006e;
    public static final int btn_fav = 0x7f08006f;
    public static final int btn_feedback = 0x7f080070;
    public static final int btn_graph = 0x7f080071;
    public static final int btn_join = 0x7f080072;
    public static final int btn_like = 0x7f080073;
    public static final int btn_minus = 0x7f080074;
    public static final int btn_plus = 0x7f080075;
    public static final int btn_post = 0x7f080076;
    public static final int btn_remove = 0x7f080077;
    public static final int btn_send = 0x7f080078;
    public static final int btn_submit = 0x7f080079;
    public static final int btn_verify = 0x7f08007a;
    public static final int btn_view_factory_graph = 0x7f08007b;
    public static final int btn_view_supply_graph = 0x7f08007c;
    public static final int btn_vote = 0x7f08007d;
    public static final int chip_group = 0x7f08008d;
    public static final int chip_group_sort = 0x7f08008e;
    public static final int chip_sort_default = 0x7f08008f;
    public static final int chip_sort_price = 0x7f080090;
    public static final int chip_sort_sales = 0x7f080091;
    public static final int container = 0x7f08009d;
    public static final int coupon_container = 0x7f0800a5;
    public static final int empty_view = 0x7f0800d0;
    public static final int enterprise_card = 0x7f0800d5;
    public static final int enterprise_container = 0x7f0800d6;
    public static final int entry_address = 0x7f0800d7;
    public static final int entry_agreement = 0x7f0800d8;
    public static final int entry_check_update = 0x7f0800d9;
    public static final int entry_community = 0x7f0800da;
    public static final int entry_coupon = 0x7f0800db;
    public static final int entry_directory = 0x7f0800dc;
    public static final int entry_fav = 0x7f0800dd;
    public static final int entry_help = 0x7f0800de;
    public static final int entry_official_site = 0x7f0800df;
    public static final int entry_orders = 0x7f0800e0;
    public static final int entry_privacy = 0x7f0800e1;
    public static final int et_code = 0x7f0800e2;
    public static final int et_content = 0x7f0800e3;
    public static final int et_detail = 0x7f0800e4;
    public static final int et_email = 0x7f0800e5;
    public static final int et_name = 0x7f0800e6;
    public static final int et_phone = 0x7f0800e7;
    public static final int et_search = 0x7f0800e8;
    public static final int feedback_container = 0x7f0800ed;
    public static final int filter_container = 0x7f0800f2;
    public static final int graph_view = 0x7f080103;
    public static final int hot_container = 0x7f08010e;
    public static final int hot_search_container = 0x7f08010f;
    public static final int item_container = 0x7f08011e;
    public static final int items_container = 0x7f080120;
    public static final int logistics_container = 0x7f08012d;
    public static final int nav_cart = 0x7f08016a;
    public static final int nav_home = 0x7f08016b;
    public static final int nav_merchant = 0x7f08016c;
    public static final int nav_mine = 0x7f08016d;
    public static final int nav_product = 0x7f08016e;
    public static final int order_container = 0x7f080184;
    public static final int pb_points = 0x7f080191;
    public static final int post_body = 0x7f080198;
    public static final int post_container = 0x7f080199;
    public static final int product_container = 0x7f08019b;
    public static final int progress_score = 0x7f08019e;
    public static final int rb_card = 0x7f0801a1;
    public static final int rb_email = 0x7f0801a2;
    public static final int rb_employee = 0x7f0801a3;
    public static final int rb_public = 0x7f0801a4;
    public static final int rb_social = 0x7f0801a5;
    public static final int record_container = 0x7f0801a6;
    public static final int review_container = 0x7f0801a9;
    public static final int rg_role = 0x7f0801aa;
    public static final int rg_verify = 0x7f0801ab;
    public static final int root = 0x7f0801b0;
    public static final int rv_cart = 0x7f0801b3;
    public static final int rv_fav = 0x7f0801b4;
    public static final int rv_featured = 0x7f0801b5;
    public static final int rv_merchants = 0x7f0801b6;
    public static final int rv_products = 0x7f0801b7;
    public static final int star_container = 0x7f0801f8;
    public static final int supply_chain_container = 0x7f080203;
    public static final int swAnalytics = 0x7f080205;
    public static final int tv_addr_detail = 0x7f080234;
    public static final int tv_addr_name = 0x7f080235;
    public static final int tv_amount = 0x7f080236;
    public static final int tv_author = 0x7f080237;
    public static final int tv_badge = 0x7f080238;
    public static final int tv_cond = 0x7f080239;
    public static final int tv_contact = 0x7f08023a;
    public static final int tv_content = 0x7f08023b;
    public static final int tv_count = 0x7f08023c;
    public static final int tv_coupon_hint = 0x7f08023d;
    public static final int tv_create_time = 0x7f08023e;
    public static final int tv_current = 0x7f08023f;
    public static final int tv_default = 0x7f080240;
    public static final int tv_desc = 0x7f080241;
    public static final int tv_detail = 0x7f080242;
    public static final int tv_discount = 0x7f080243;
    public static final int tv_emoji = 0x7f080244;
    public static final int tv_enterprise = 0x7f080245;
    public static final int tv_feedback_count = 0x7f080246;
    public static final int tv_grade = 0x7f080247;
    public static final int tv_industry = 0x7f080248;
    public static final int tv_insurance = 0x7f080249;
    public static final int tv_items = 0x7f08024a;
    public static final int tv_meta = 0x7f08024b;
    public static final int tv_name = 0x7f08024c;
    public static final int tv_oem_warning = 0x7f08024d;
    public static final int tv_order_id = 0x7f08024e;
    public static final int tv_overtime = 0x7f08024f;
    public static final int tv_pay = 0x7f080250;
    public static final int tv_pay_amount = 0x7f080251;
    public static final int tv_phone = 0x7f080252;
    public static final int tv_points = 0x7f080253;
    public static final int tv_points_progress = 0x7f080254;
    public static final int tv_policy = 0x7f080255;
    public static final int tv_price = 0x7f080256;
    public static final int tv_product_count = 0x7f080257;
    public static final int tv_qty = 0x7f080258;
    public static final int tv_quality_note = 0x7f080259;
    public static final int tv_quality_score = 0x7f08025a;
    public static final int tv_rating = 0x7f08025b;
    public static final int tv_review_count = 0x7f08025c;
    public static final int tv_sales = 0x7f08025d;
    public static final int tv_score = 0x7f08025e;
    public static final int tv_stars = 0x7f08025f;
    public static final int tv_status = 0x7f080260;
    public static final int tv_subtotal = 0x7f080261;
    public static final int tv_supply_summary = 0x7f080262;
    public static final int tv_survey_count = 0x7f080263;
    public static final int tv_survey_note = 0x7f080264;
    public static final int tv_tag = 0x7f080265;
    public static final int tv_time = 0x7f080266;
    public static final int tv_title = 0x7f080267;
    public static final int tv_total = 0x7f080268;
    public static final int tv_user = 0x7f080269;
    public static final int tv_verified = 0x7f08026a;
    public static final int tv_verify_result = 0x7f08026b;
    public static final int tv_version = 0x7f08026c;
    public static final int tv_vote_total = 0x7f08026d;
    public static final int tv_votes = 0x7f08026e;
    public static final int tv_work_system = 0x7f08026f;
    public static final int verify_card = 0x7f080275;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_address_manage = 0x7f0b001c;
    public static final int activity_checkout = 0x7f0b001d;
    public static final int activity_community = 0x7f0b001e;
    public static final int activity_coupon = 0x7f0b001f;
    public static final int activity_enterprise_detail = 0x7f0b0020;
    public static final int activity_enterprise_directory = 0x7f0b0021;
    public static final int activity_enterprise_graph = 0x7f0b0022;
    public static final int activity_favorite = 0x7f0b0023;
    public static final int activity_feedback = 0x7f0b0024;
    public static final int activity_help = 0x7f0b0025;
    public static final int activity_legal_text = 0x7f0b0026;
    public static final int activity_main = 0x7f0b0027;
    public static final int activity_order_detail = 0x7f0b0028;
    public static final int activity_order_list = 0x7f0b0029;
    public static final int activity_product_detail = 0x7f0b002a;
    public static final int activity_product_graph = 0x7f0b002b;
    public static final int activity_uav_graph = 0x7f0b002c;
    public static final int activity_verify = 0x7f0b002d;
    public static final int dialog_add_address = 0x7f0b003e;
    public static final int fragment_cart = 0x7f0b003f;
    public static final int fragment_home = 0x7f0b0040;
    public static final int fragment_merchant = 0x7f0b0041;
    public static final int fragment_mine = 0x7f0b0042;
    public static final int fragment_product = 0x7f0b0043;
    public static final int item_address = 0x7f0b0044;
    public static final int item_cart = 0x7f0b0045;
    public static final int item_coupon = 0x7f0b0046;
    public static final int item_enterprise_record = 0x7f0b0047;
    public static final int item_feedback = 0x7f0b0048;
    public static final int item_merchant = 0x7f0b0049;
    public static final int item_order = 0x7f0b004a;
    public static final int item_post = 0x7f0b004b;
    public static final int item_product = 0x7f0b004c;
    public static final int item_review = 0x7f0b004d;
  }

  public static final class menu {
    private menu() {}

    public static final int bottom_nav = 0x7f0d0000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0e0000;
    public static final int ic_launcher_round = 0x7f0e0001;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f10001c;
  }

  public static final class style {
    private style() {}

    public static final int Theme_Shuangxiugou = 0x7f110268;
  }

  public static final class xml {
    private xml() {}

    public static final int file_paths = 0x7f130000;
    public static final int network_security_config = 0x7f130001;
  }
}
