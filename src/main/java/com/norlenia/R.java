package com.norlenia;

/** Resource identifiers */
public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int slide_down = 0x7f01002c;
        public static int slide_up = 0x7f01002d;
    }

    public static final class array {
        private array() {}

        public static int oil_brands = 0x7f030000;
    }

    public static final class color {
        private color() {}

        public static int accent = 0x7f060019;
        public static int background = 0x7f06001e;
        public static int black = 0x7f060023;
        public static int blue = 0x7f060024;
        public static int card_background = 0x7f06002f;
        public static int chart_fill = 0x7f060034;
        public static int chart_line = 0x7f060035;
        public static int divider = 0x7f060060;
        public static int error = 0x7f060061;
        public static int green = 0x7f060066;
        public static int info = 0x7f060069;
        public static int navigation_bar = 0x7f0602f8;
        public static int on_primary = 0x7f0602fb;
        public static int on_surface = 0x7f0602fc;
        public static int orange = 0x7f0602fd;
        public static int primary = 0x7f0602fe;
        public static int primary_dark = 0x7f0602ff;
        public static int primary_light = 0x7f060302;
        public static int primary_variant = 0x7f060309;
        public static int purple = 0x7f06030a;
        public static int red = 0x7f06030b;
        public static int ripple = 0x7f06030c;
        public static int secondary = 0x7f06030f;
        public static int secondary_light = 0x7f060310;
        public static int status_bar = 0x7f060315;
        public static int status_error = 0x7f060316;
        public static int status_info = 0x7f060317;
        public static int status_success = 0x7f060318;
        public static int status_warning = 0x7f060319;
        public static int success = 0x7f06031a;
        public static int surface = 0x7f06031b;
        public static int surface_variant = 0x7f06031c;
        public static int text_hint = 0x7f060323;
        public static int text_on_primary = 0x7f060324;
        public static int text_primary = 0x7f060325;
        public static int text_secondary = 0x7f060326;
        public static int transparent = 0x7f060329;
        public static int warning = 0x7f06032a;
        public static int white = 0x7f06032b;
        public static int yellow = 0x7f06032c;
    }

    public static final class dimen {
        private dimen() {}

        public static int button_min_height = 0x7f070052;
        public static int card_corner_radius = 0x7f070053;
        public static int card_elevation = 0x7f070054;
        public static int fab_size = 0x7f070093;
        public static int icon_min_size = 0x7f07009e;
        public static int margin_large = 0x7f070226;
        public static int margin_medium = 0x7f070227;
        public static int margin_small = 0x7f070228;
        public static int margin_xlarge = 0x7f070229;
        public static int padding_large = 0x7f070324;
        public static int padding_medium = 0x7f070325;
        public static int padding_small = 0x7f070326;
        public static int text_body_large = 0x7f070327;
        public static int text_body_medium = 0x7f070328;
        public static int text_label_small = 0x7f070329;
        public static int text_title_large = 0x7f07032a;
        public static int text_title_medium = 0x7f07032b;
    }

    public static final class drawable {
        private drawable() {}

        public static int card_background = 0x7f080081;
        public static int card_inset = 0x7f080082;
        public static int ic_add = 0x7f080088;
        public static int ic_calendar = 0x7f08008a;
        public static int ic_calendar_next = 0x7f08008b;
        public static int ic_car = 0x7f080092;
        public static int ic_chart = 0x7f080093;
        public static int ic_check_circle = 0x7f080094;
        public static int ic_delete = 0x7f080097;
        public static int ic_edit = 0x7f080098;
        public static int ic_email = 0x7f080099;
        public static int ic_export = 0x7f08009a;
        public static int ic_import = 0x7f08009b;
        public static int ic_info = 0x7f08009c;
        public static int ic_location = 0x7f08009e;
        public static int ic_money = 0x7f0800a2;
        public static int ic_notes = 0x7f0800a7;
        public static int ic_oil = 0x7f0800a8;
        public static int ic_speed = 0x7f0800aa;
        public static int ic_star = 0x7f0800ab;
        public static int ic_website = 0x7f0800ac;
        public static int notes_background = 0x7f0800e9;
        public static int spinner_background = 0x7f0800f7;
        public static int splash_background = 0x7f0800f8;
    }

    public static final class id {
        private id() {}

        public static int action_about = 0x7f090035;
        public static int action_search = 0x7f090046;
        public static int action_settings = 0x7f090047;
        public static int action_sort = 0x7f090048;
        public static int action_sort_cost = 0x7f090049;
        public static int action_sort_date = 0x7f09004a;
        public static int action_sort_mileage = 0x7f09004b;
        public static int action_statistics = 0x7f09004c;
        public static int btnAddCar = 0x7f09006d;
        public static int btnAddFirstRecord = 0x7f09006e;
        public static int btnDelete = 0x7f09006f;
        public static int btnEdit = 0x7f090070;
        public static int btnEmail = 0x7f090071;
        public static int btnExport = 0x7f090072;
        public static int btnImport = 0x7f090073;
        public static int btnMinus = 0x7f090074;
        public static int btnPickImage = 0x7f090075;
        public static int btnPlus = 0x7f090076;
        public static int btnRate = 0x7f090077;
        public static int btnReset = 0x7f090078;
        public static int btnRetry = 0x7f090079;
        public static int btnSave = 0x7f09007a;
        public static int btnSaveRecord = 0x7f09007b;
        public static int btnViewStats = 0x7f09007c;
        public static int cardImage = 0x7f090082;
        public static int cardStatistics = 0x7f090083;
        public static int carsList = 0x7f090085;
        public static int chartCost = 0x7f09008e;
        public static int chartOil = 0x7f09008f;
        public static int chipAll = 0x7f090092;
        public static int chipGroup = 0x7f090093;
        public static int drawerLayout = 0x7f0900cb;
        public static int emptyAnimation = 0x7f0900d6;
        public static int emptyView = 0x7f0900d7;
        public static int errorLayout = 0x7f0900dd;
        public static int etCarName = 0x7f0900df;
        public static int etChangeDate = 0x7f0900e0;
        public static int etCost = 0x7f0900e1;
        public static int etMileage = 0x7f0900e2;
        public static int etNextChangeDate = 0x7f0900e3;
        public static int etNotes = 0x7f0900e4;
        public static int etOilType = 0x7f0900e5;
        public static int etServiceLocation = 0x7f0900e6;
        public static int fabAdd = 0x7f0900ea;
        public static int imgCar = 0x7f090114;
        public static int locationsList = 0x7f09012c;
        public static int mainContent = 0x7f09012f;
        public static int navView = 0x7f09016c;
        public static int nav_about = 0x7f09016d;
        public static int nav_cars = 0x7f09016e;
        public static int nav_records = 0x7f09016f;
        public static int nav_settings = 0x7f090170;
        public static int nav_statistics = 0x7f090171;
        public static int notesContainer = 0x7f090181;
        public static int progressBar = 0x7f0901ab;
        public static int progressNextChange = 0x7f0901ac;
        public static int recyclerView = 0x7f0901b2;
        public static int spCarName = 0x7f0901e7;
        public static int spOilBrand = 0x7f0901e8;
        public static int spOilType = 0x7f0901e9;
        public static int switchDarkMode = 0x7f090202;
        public static int toolbar = 0x7f090226;
        public static int tvAvgDistance = 0x7f090235;
        public static int tvCarName = 0x7f090236;
        public static int tvCost = 0x7f090237;
        public static int tvDate = 0x7f090238;
        public static int tvDistance = 0x7f090239;
        public static int tvKpiCars = 0x7f09023a;
        public static int tvKpiCost = 0x7f09023b;
        public static int tvKpiRecords = 0x7f09023c;
        public static int tvLocation = 0x7f09023d;
        public static int tvMileage = 0x7f09023e;
        public static int tvNextChange = 0x7f09023f;
        public static int tvNotes = 0x7f090240;
        public static int tvOilType = 0x7f090241;
        public static int tvStatsCars = 0x7f090242;
        public static int tvStatsCost = 0x7f090243;
        public static int tvStatsRecords = 0x7f090244;
        public static int tvTotalChanges = 0x7f090245;
        public static int tvTotalCost = 0x7f090246;
        public static int tvVersion = 0x7f090247;
    }

    public static final class layout {
        private layout() {}

        public static int activity_about = 0x7f0c001c;
        public static int activity_add_record = 0x7f0c001d;
        public static int activity_main = 0x7f0c001e;
        public static int activity_main_old = 0x7f0c001f;
        public static int activity_records = 0x7f0c0020;
        public static int activity_settings = 0x7f0c0021;
        public static int activity_statistics = 0x7f0c0022;
        public static int dialog_add_record = 0x7f0c0033;
        public static int item_record = 0x7f0c0036;
        public static int nav_header = 0x7f0c006a;
    }

    public static final class menu {
        private menu() {}

        public static int drawer_menu = 0x7f0e0000;
        public static int main_menu = 0x7f0e0001;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0f0000;
    }

    public static final class raw {
        private raw() {}

        public static int empty_state = 0x7f110000;
    }

    public static final class string {
        private string() {}

        public static int about_description = 0x7f12001b;
        public static int about_developer = 0x7f12001c;
        public static int about_title = 0x7f12001d;
        public static int about_version = 0x7f12001e;
        public static int app_description = 0x7f120020;
        public static int app_name = 0x7f120021;
        public static int btn_add = 0x7f120029;
        public static int btn_cancel = 0x7f12002a;
        public static int btn_confirm = 0x7f12002b;
        public static int btn_delete = 0x7f12002c;
        public static int btn_edit = 0x7f12002d;
        public static int btn_export = 0x7f12002e;
        public static int btn_import = 0x7f12002f;
        public static int btn_ok = 0x7f120030;
        public static int btn_save = 0x7f120031;
        public static int dialog_delete_message = 0x7f12003d;
        public static int dialog_delete_title = 0x7f12003e;
        public static int dialog_export_message = 0x7f12003f;
        public static int dialog_export_title = 0x7f120040;
        public static int dialog_import_merge = 0x7f120041;
        public static int dialog_import_replace = 0x7f120042;
        public static int dialog_import_title = 0x7f120043;
        public static int field_car_name = 0x7f120049;
        public static int field_change_date = 0x7f12004a;
        public static int field_cost = 0x7f12004b;
        public static int field_mileage = 0x7f12004c;
        public static int field_next_change_date = 0x7f12004d;
        public static int field_notes = 0x7f12004e;
        public static int field_oil_brand = 0x7f12004f;
        public static int field_oil_type = 0x7f120050;
        public static int field_service_location = 0x7f120051;
        public static int format_cost = 0x7f120052;
        public static int format_date = 0x7f120053;
        public static int format_distance_from_last = 0x7f120054;
        public static int format_location = 0x7f120055;
        public static int format_mileage = 0x7f120056;
        public static int format_notes = 0x7f120057;
        public static int hint_oil_type = 0x7f120059;
        public static int hint_required_fields = 0x7f12005a;
        public static int msg_add_first_record = 0x7f120083;
        public static int msg_empty_records = 0x7f120084;
        public static int msg_export_success = 0x7f120085;
        public static int msg_fill_required = 0x7f120086;
        public static int msg_import_error = 0x7f120087;
        public static int msg_import_success = 0x7f120088;
        public static int msg_invalid_mileage = 0x7f120089;
        public static int msg_record_added = 0x7f12008a;
        public static int msg_record_deleted = 0x7f12008b;
        public static int msg_record_updated = 0x7f12008c;
        public static int msg_upcoming_change = 0x7f12008d;
        public static int stat_avg_cost = 0x7f1200d7;
        public static int stat_avg_cost_per_change = 0x7f1200d8;
        public static int stat_avg_distance = 0x7f1200d9;
        public static int stat_next_change = 0x7f1200da;
        public static int stat_total_changes = 0x7f1200db;
        public static int stat_total_cost = 0x7f1200dc;
        public static int title_add_record = 0x7f1200de;
        public static int title_edit_record = 0x7f1200df;
        public static int title_records = 0x7f1200e0;
        public static int title_statistics = 0x7f1200e1;
        public static int unit_currency = 0x7f1200e2;
        public static int unit_days = 0x7f1200e3;
        public static int unit_km = 0x7f1200e4;
    }

    public static final class style {
        private style() {}

        public static int Theme_NorleNia = 0x7f130274;
        public static int Theme_NorleNia_Splash = 0x7f130275;
        public static int Widget_NorleNia_Card = 0x7f130467;
        public static int Widget_NorleNia_FAB = 0x7f130468;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f150000;
        public static int data_extraction_rules = 0x7f150001;
        public static int file_paths = 0x7f150002;
    }
}
