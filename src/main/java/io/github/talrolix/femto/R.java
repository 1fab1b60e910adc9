package io.github.talrolix.femto;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f070095;

    public static int ic_launcher_foreground = 0x7f070096;

    public static int ic_trip_tracking = 0x7f0700a0;

    public static int ic_update_installed = 0x7f0700a1;

    private drawable() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;

    private mipmap() {
    }
  }

  public static final class plurals {
    public static int diagnostics_summary_issues = 0x7f0e0000;

    public static int settings_track_export_done = 0x7f0e0002;

    public static int trip_viz_point_count = 0x7f0e0003;

    private plurals() {
    }
  }

  public static final class raw {
    public static int aboutlibraries = 0x7f0f0000;

    private raw() {
    }
  }

  public static final class string {
    public static int app_name = 0x7f10001e;

    public static int assistant_delegate_label = 0x7f100020;

    public static int assistant_option_assistant = 0x7f100021;

    public static int assistant_option_voice_command = 0x7f100022;

    public static int assistant_option_voice_search = 0x7f100023;

    public static int assistant_sheet_title = 0x7f100024;

    public static int assistant_voice_again = 0x7f100025;

    public static int assistant_voice_error_generic = 0x7f100026;

    public static int assistant_voice_error_network = 0x7f100027;

    public static int assistant_voice_error_no_match = 0x7f100028;

    public static int assistant_voice_idle = 0x7f100029;

    public static int assistant_voice_listening = 0x7f10002a;

    public static int assistant_voice_mic = 0x7f10002b;

    public static int assistant_voice_search = 0x7f10002c;

    public static int attribution_open_licenses = 0x7f10002d;

    public static int battery_percent = 0x7f10002e;

    public static int calendar_all_day = 0x7f10003a;

    public static int calendar_expand = 0x7f10003b;

    public static int calendar_no_events = 0x7f10003c;

    public static int calendar_open_app = 0x7f10003d;

    public static int calendar_permission_denied = 0x7f10003e;

    public static int calendar_query_failed = 0x7f10003f;

    public static int calendar_title = 0x7f100040;

    public static int diagnostics_collapse_section = 0x7f100051;

    public static int diagnostics_copied = 0x7f100052;

    public static int diagnostics_copy = 0x7f100053;

    public static int diagnostics_copy_logs = 0x7f100054;

    public static int diagnostics_expand_section = 0x7f100055;

    public static int diagnostics_loading = 0x7f100056;

    public static int diagnostics_no_problems = 0x7f100057;

    public static int diagnostics_problems_only = 0x7f100058;

    public static int diagnostics_refresh = 0x7f100059;

    public static int diagnostics_section_app = 0x7f10005a;

    public static int diagnostics_section_collecting = 0x7f10005b;

    public static int diagnostics_section_crash_history = 0x7f10005c;

    public static int diagnostics_section_device = 0x7f10005d;

    public static int diagnostics_section_display = 0x7f10005e;

    public static int diagnostics_section_graphics = 0x7f10005f;

    public static int diagnostics_section_input = 0x7f100060;

    public static int diagnostics_section_locale_time = 0x7f100061;

    public static int diagnostics_section_location = 0x7f100062;

    public static int diagnostics_section_logs = 0x7f100063;

    public static int diagnostics_section_map = 0x7f100064;

    public static int diagnostics_section_music = 0x7f100065;

    public static int diagnostics_section_network = 0x7f100066;

    public static int diagnostics_section_performance = 0x7f100067;

    public static int diagnostics_section_permissions = 0x7f100068;

    public static int diagnostics_section_settings = 0x7f100069;

    public static int diagnostics_section_storage = 0x7f10006a;

    public static int diagnostics_section_unavailable = 0x7f10006b;

    public static int diagnostics_section_webview = 0x7f10006c;

    public static int diagnostics_spectrum_hint = 0x7f10006d;

    public static int diagnostics_summary_collecting = 0x7f10006e;

    public static int diagnostics_summary_ok = 0x7f10006f;

    public static int diagnostics_title = 0x7f100070;

    public static int dock_edit = 0x7f100071;

    public static int dock_hide = 0x7f100072;

    public static int dock_move_down = 0x7f100073;

    public static int dock_move_up = 0x7f100074;

    public static int drawer_all_apps = 0x7f100075;

    public static int drawer_app_info = 0x7f100076;

    public static int drawer_display_options = 0x7f100077;

    public static int drawer_hide = 0x7f100078;

    public static int drawer_icon_size_large = 0x7f100079;

    public static int drawer_icon_size_medium = 0x7f10007a;

    public static int drawer_icon_size_small = 0x7f10007b;

    public static int drawer_layout_grid = 0x7f10007c;

    public static int drawer_layout_list = 0x7f10007d;

    public static int drawer_load_error = 0x7f10007e;

    public static int drawer_move_left = 0x7f10007f;

    public static int drawer_move_right = 0x7f100080;

    public static int drawer_no_apps = 0x7f100081;

    public static int drawer_no_matches = 0x7f100082;

    public static int drawer_pin = 0x7f100083;

    public static int drawer_recent_apps = 0x7f100084;

    public static int drawer_remove_pin = 0x7f100085;

    public static int drawer_retry = 0x7f100086;

    public static int drawer_search = 0x7f100087;

    public static int drawer_search_close = 0x7f100088;

    public static int drawer_search_hint = 0x7f100089;

    public static int drawer_show_hidden = 0x7f10008a;

    public static int drawer_unhide = 0x7f10008b;

    public static int drawer_uninstall = 0x7f10008c;

    public static int drawer_unpin = 0x7f10008d;

    public static int edit_done = 0x7f10008f;

    public static int font_download_failed = 0x7f1000a6;

    public static int font_picker_clear = 0x7f1000a7;

    public static int font_picker_empty = 0x7f1000a8;

    public static int font_picker_error = 0x7f1000a9;

    public static int font_picker_installed_header = 0x7f1000aa;

    public static int font_picker_installed_subtitle = 0x7f1000ab;

    public static int font_picker_installed_subtitle_cjk = 0x7f1000ac;

    public static int font_picker_loading = 0x7f1000ad;

    public static int font_picker_no_matches = 0x7f1000ae;

    public static int font_picker_search_hint = 0x7f1000af;

    public static int font_picker_selected = 0x7f1000b0;

    public static int font_picker_sort_popular = 0x7f1000b1;

    public static int font_picker_subtitle_cjk = 0x7f1000b2;

    public static int font_picker_system = 0x7f1000b3;

    public static int font_picker_system_desc = 0x7f1000b4;

    public static int licenses_fonts_note = 0x7f1000ba;

    public static int licenses_loading = 0x7f1000bb;

    public static int licenses_map_data_note = 0x7f1000bc;

    public static int licenses_section_fonts = 0x7f1000bd;

    public static int licenses_section_libraries = 0x7f1000be;

    public static int licenses_section_map_data = 0x7f1000bf;

    public static int licenses_title = 0x7f1000c0;

    public static int licenses_unavailable = 0x7f1000c1;

    public static int licenses_webmap_notices = 0x7f1000c2;

    public static int map_attribution = 0x7f100118;

    public static int map_attribution_terrain = 0x7f100119;

    public static int map_compass_desc = 0x7f10011a;

    public static int map_custom_style_failed = 0x7f10011b;

    public static int map_custom_style_failed_hint = 0x7f10011c;

    public static int map_googlemaps_failed = 0x7f10011d;

    public static int map_googlemaps_failed_hint = 0x7f10011e;

    public static int map_googlemaps_no_key = 0x7f10011f;

    public static int map_googlemaps_no_key_hint = 0x7f100120;

    public static int map_live_data_refused = 0x7f100121;

    public static int map_live_data_refused_hint = 0x7f100122;

    public static int map_live_data_unavailable = 0x7f100123;

    public static int map_live_data_unavailable_hint = 0x7f100124;

    public static int map_live_init_failed = 0x7f100125;

    public static int map_live_init_failed_hint = 0x7f100126;

    public static int map_live_renderer_gone = 0x7f100127;

    public static int map_live_renderer_gone_hint = 0x7f100128;

    public static int map_permission_cta = 0x7f100129;

    public static int map_recenter_desc = 0x7f10012a;

    public static int map_unavailable = 0x7f10012b;

    public static int map_zoom_in_desc = 0x7f10012c;

    public static int map_zoom_out_desc = 0x7f10012d;

    public static int music_collapse_player = 0x7f100197;

    public static int music_connect_cta = 0x7f100198;

    public static int music_connect_hint = 0x7f100199;

    public static int music_expand_player = 0x7f10019a;

    public static int music_expand_player_header = 0x7f10019b;

    public static int music_listener_label = 0x7f10019c;

    public static int music_nothing_hint = 0x7f10019d;

    public static int music_nothing_playing = 0x7f10019e;

    public static int music_open_source = 0x7f10019f;

    public static int music_play_pause = 0x7f1001a0;

    public static int music_playing_next = 0x7f1001a1;

    public static int music_repeat = 0x7f1001a2;

    public static int music_seek = 0x7f1001a3;

    public static int music_shuffle = 0x7f1001a4;

    public static int music_skip_next = 0x7f1001a5;

    public static int music_skip_previous = 0x7f1001a6;

    public static int nav_apps = 0x7f1001a7;

    public static int nav_assistant = 0x7f1001a8;

    public static int nav_browser = 0x7f1001a9;

    public static int nav_music = 0x7f1001aa;

    public static int nav_navigation = 0x7f1001ab;

    public static int nav_phone = 0x7f1001ac;

    public static int nav_settings = 0x7f1001af;

    public static int notification_trip_channel_desc = 0x7f1001b2;

    public static int notification_trip_channel_name = 0x7f1001b3;

    public static int notification_trip_text = 0x7f1001b4;

    public static int notification_trip_title = 0x7f1001b5;

    public static int notification_update_channel_desc = 0x7f1001b6;

    public static int notification_update_channel_name = 0x7f1001b7;

    public static int notification_update_text = 0x7f1001b8;

    public static int notification_update_title = 0x7f1001b9;

    public static int panel_collapse = 0x7f1001ba;

    public static int settings_accent_amber = 0x7f1001c7;

    public static int settings_accent_blue = 0x7f1001c8;

    public static int settings_accent_dynamic = 0x7f1001c9;

    public static int settings_accent_green = 0x7f1001ca;

    public static int settings_accent_orange = 0x7f1001cb;

    public static int settings_accent_pink = 0x7f1001cc;

    public static int settings_accent_red = 0x7f1001cd;

    public static int settings_accent_teal = 0x7f1001ce;

    public static int settings_accent_violet = 0x7f1001cf;

    public static int settings_assistant_in_app = 0x7f1001d0;

    public static int settings_assistant_system = 0x7f1001d1;

    public static int settings_back = 0x7f1001d2;

    public static int settings_background_ranging_desc = 0x7f1001d3;

    public static int settings_cancel = 0x7f1001d4;

    public static int settings_category_back = 0x7f1001d5;

    public static int settings_category_select = 0x7f1001d6;

    public static int settings_clock_12 = 0x7f1001d7;

    public static int settings_clock_24 = 0x7f1001d8;

    public static int settings_dialog_close = 0x7f1001d9;

    public static int settings_dock_bottom = 0x7f1001da;

    public static int settings_dock_left = 0x7f1001db;

    public static int settings_dock_right = 0x7f1001dc;

    public static int settings_dock_status_summary = 0x7f1001dd;

    public static int settings_dock_top = 0x7f1001de;

    public static int settings_dock_width_compact = 0x7f1001df;

    public static int settings_dock_width_extended = 0x7f1001e0;

    public static int settings_driver_side_left = 0x7f1001e1;

    public static int settings_driver_side_right = 0x7f1001e2;

    public static int settings_font_size_value = 0x7f1001e3;

    public static int settings_font_spacing_value = 0x7f1001e4;

    public static int settings_font_system = 0x7f1001e5;

    public static int settings_font_weight_value = 0x7f1001e6;

    public static int settings_glass_blur_value = 0x7f1001e7;

    public static int settings_glass_opacity_value = 0x7f1001e8;

    public static int settings_glass_shadow_intensity_value = 0x7f1001e9;

    public static int settings_glass_shadow_size_value = 0x7f1001ea;

    public static int settings_google_maps_key = 0x7f1001eb;

    public static int settings_google_maps_key_clear = 0x7f1001ec;

    public static int settings_google_maps_key_hint = 0x7f1001ed;

    public static int settings_google_maps_key_save = 0x7f1001ee;

    public static int settings_google_maps_key_unset = 0x7f1001ef;

    public static int settings_google_maps_map_id = 0x7f1001f0;

    public static int settings_google_maps_map_id_clear = 0x7f1001f1;

    public static int settings_google_maps_map_id_hint = 0x7f1001f2;

    public static int settings_google_maps_map_id_save = 0x7f1001f3;

    public static int settings_google_maps_map_id_unset = 0x7f1001f4;

    public static int settings_google_maps_rendering = 0x7f1001f5;

    public static int settings_google_maps_rendering_auto = 0x7f1001f6;

    public static int settings_google_maps_rendering_note = 0x7f1001f7;

    public static int settings_google_maps_rendering_raster = 0x7f1001f8;

    public static int settings_google_maps_rendering_vector = 0x7f1001f9;

    public static int settings_google_maps_terms = 0x7f1001fa;

    public static int settings_google_maps_terms_summary = 0x7f1001fb;

    public static int settings_google_maps_traffic = 0x7f1001fc;

    public static int settings_google_maps_type = 0x7f1001fd;

    public static int settings_google_maps_type_hybrid = 0x7f1001fe;

    public static int settings_google_maps_type_roadmap = 0x7f1001ff;

    public static int settings_google_maps_type_satellite = 0x7f100200;

    public static int settings_google_maps_type_terrain = 0x7f100201;

    public static int settings_group_accent = 0x7f100202;

    public static int settings_group_assistant = 0x7f100203;

    public static int settings_group_background_ranging = 0x7f100204;

    public static int settings_group_clock = 0x7f100205;

    public static int settings_group_clock_seconds = 0x7f100206;

    public static int settings_group_dock_position = 0x7f100207;

    public static int settings_group_dock_status = 0x7f100208;

    public static int settings_group_dock_width = 0x7f100209;

    public static int settings_group_driver_side = 0x7f10020a;

    public static int settings_group_font_cjk = 0x7f10020b;

    public static int settings_group_font_latin = 0x7f10020c;

    public static int settings_group_font_size = 0x7f10020d;

    public static int settings_group_font_spacing = 0x7f10020e;

    public static int settings_group_font_weight = 0x7f10020f;

    public static int settings_group_fullscreen = 0x7f100210;

    public static int settings_group_glass_blur = 0x7f100211;

    public static int settings_group_glass_border = 0x7f100212;

    public static int settings_group_glass_opacity = 0x7f100213;

    public static int settings_group_glass_shadow = 0x7f100214;

    public static int settings_group_glass_shadow_intensity = 0x7f100215;

    public static int settings_group_glass_shadow_size = 0x7f100216;

    public static int settings_group_location_interval = 0x7f100217;

    public static int settings_group_location_min_distance = 0x7f100218;

    public static int settings_group_location_quality = 0x7f100219;

    public static int settings_group_map_3d = 0x7f10021a;

    public static int settings_group_map_marker_pos = 0x7f10021b;

    public static int settings_group_map_north_up = 0x7f10021c;

    public static int settings_group_map_scheme_dark = 0x7f10021d;

    public static int settings_group_map_scheme_light = 0x7f10021e;

    public static int settings_group_map_style = 0x7f10021f;

    public static int settings_group_map_terrain = 0x7f100220;

    public static int settings_group_map_tilt = 0x7f100221;

    public static int settings_group_map_zoom = 0x7f100222;

    public static int settings_group_motion = 0x7f100223;

    public static int settings_group_orientation = 0x7f100224;

    public static int settings_group_panel_calendar = 0x7f100225;

    public static int settings_group_panel_music = 0x7f100226;

    public static int settings_group_panel_music_album = 0x7f100227;

    public static int settings_group_panel_music_art = 0x7f100228;

    public static int settings_group_panel_music_spectrum = 0x7f100229;

    public static int settings_group_panel_weather = 0x7f10022a;

    public static int settings_group_speed = 0x7f10022b;

    public static int settings_group_system = 0x7f10022c;

    public static int settings_group_temperature = 0x7f10022d;

    public static int settings_group_theme = 0x7f10022e;

    public static int settings_group_track_recording = 0x7f10022f;

    public static int settings_group_track_retention = 0x7f100230;

    public static int settings_group_trip_auto_reset = 0x7f100231;

    public static int settings_group_ui_scale = 0x7f100232;

    public static int settings_keep_screen_on = 0x7f100233;

    public static int settings_location_interval_desc = 0x7f100234;

    public static int settings_location_interval_value = 0x7f100235;

    public static int settings_location_min_distance_desc = 0x7f100236;

    public static int settings_location_min_distance_value = 0x7f100237;

    public static int settings_location_quality_balanced = 0x7f100238;

    public static int settings_location_quality_high = 0x7f100239;

    public static int settings_location_quality_low = 0x7f10023a;

    public static int settings_map_accent_osm_only_note = 0x7f10023b;

    public static int settings_map_backend = 0x7f10023c;

    public static int settings_map_backend_googlemaps = 0x7f10023d;

    public static int settings_map_backend_osm = 0x7f10023e;

    public static int settings_map_custom_style_url = 0x7f10023f;

    public static int settings_map_custom_style_url_clear = 0x7f100240;

    public static int settings_map_custom_style_url_hint = 0x7f100241;

    public static int settings_map_custom_style_url_save = 0x7f100242;

    public static int settings_map_custom_style_url_set = 0x7f100243;

    public static int settings_map_custom_style_url_unset = 0x7f100244;

    public static int settings_map_marker_pos_value = 0x7f100245;

    public static int settings_map_match_theme = 0x7f100246;

    public static int settings_map_match_theme_desc = 0x7f100247;

    public static int settings_map_north_up_desc = 0x7f100248;

    public static int settings_map_scheme_accent = 0x7f100249;

    public static int settings_map_scheme_bright = 0x7f10024a;

    public static int settings_map_scheme_custom = 0x7f10024b;

    public static int settings_map_scheme_dark = 0x7f10024c;

    public static int settings_map_scheme_dark_matter = 0x7f10024d;

    public static int settings_map_scheme_fiord = 0x7f10024e;

    public static int settings_map_scheme_liberty = 0x7f10024f;

    public static int settings_map_scheme_positron = 0x7f100250;

    public static int settings_map_terrain_desc = 0x7f100251;

    public static int settings_map_tile_host = 0x7f100252;

    public static int settings_map_tile_host_clear = 0x7f100253;

    public static int settings_map_tile_host_hint = 0x7f100254;

    public static int settings_map_tile_host_save = 0x7f100255;

    public static int settings_map_tile_host_unset = 0x7f100256;

    public static int settings_map_tilt_value = 0x7f100257;

    public static int settings_map_zoom_value = 0x7f100258;

    public static int settings_motion_off = 0x7f100259;

    public static int settings_motion_reduced = 0x7f10025a;

    public static int settings_motion_standard = 0x7f10025b;

    public static int settings_open_diagnostics = 0x7f10025c;

    public static int settings_open_licenses = 0x7f10025d;

    public static int settings_open_notification_access = 0x7f10025e;

    public static int settings_open_privacy = 0x7f10025f;

    public static int settings_open_system_settings = 0x7f100260;

    public static int settings_open_terms = 0x7f100261;

    public static int settings_option_auto = 0x7f100262;

    public static int settings_orientation_landscape = 0x7f100263;

    public static int settings_orientation_portrait = 0x7f100264;

    public static int settings_panel_music_album_desc = 0x7f100265;

    public static int settings_panel_music_art_desc = 0x7f100266;

    public static int settings_panel_music_spectrum_desc = 0x7f100267;

    public static int settings_reset_confirm = 0x7f100268;

    public static int settings_reset_confirm_message = 0x7f100269;

    public static int settings_reset_confirm_title = 0x7f10026a;

    public static int settings_reset_dock = 0x7f10026b;

    public static int settings_reset_dock_confirm_message = 0x7f10026c;

    public static int settings_reset_dock_confirm_title = 0x7f10026d;

    public static int settings_reset_section = 0x7f10026e;

    public static int settings_reset_section_confirm_message = 0x7f10026f;

    public static int settings_reset_section_confirm_title = 0x7f100270;

    public static int settings_reset_to_defaults = 0x7f100271;

    public static int settings_section_appearance = 0x7f100272;

    public static int settings_section_location = 0x7f100273;

    public static int settings_section_map = 0x7f100274;

    public static int settings_section_panels = 0x7f100275;

    public static int settings_section_screen = 0x7f100276;

    public static int settings_section_units = 0x7f100277;

    public static int settings_section_updates = 0x7f100278;

    public static int settings_speed_km = 0x7f100279;

    public static int settings_speed_mi = 0x7f10027a;

    public static int settings_subheader_fonts = 0x7f10027b;

    public static int settings_subheader_glass = 0x7f10027c;

    public static int settings_subheader_map_camera = 0x7f10027d;

    public static int settings_subheader_map_color = 0x7f10027e;

    public static int settings_subheader_map_rendering = 0x7f10027f;

    public static int settings_temp_celsius = 0x7f100280;

    public static int settings_temp_fahrenheit = 0x7f100281;

    public static int settings_theme_dark = 0x7f100282;

    public static int settings_theme_light = 0x7f100283;

    public static int settings_title = 0x7f100284;

    public static int settings_track_delete = 0x7f100285;

    public static int settings_track_delete_confirm_message = 0x7f100286;

    public static int settings_track_delete_confirm_title = 0x7f100287;

    public static int settings_track_export = 0x7f100288;

    public static int settings_track_export_desc = 0x7f100289;

    public static int settings_track_export_failed = 0x7f10028a;

    public static int settings_track_export_running = 0x7f10028b;

    public static int settings_track_recording_desc = 0x7f10028c;

    public static int settings_track_retention_30 = 0x7f10028d;

    public static int settings_track_retention_365 = 0x7f10028e;

    public static int settings_track_retention_90 = 0x7f10028f;

    public static int settings_track_retention_unlimited = 0x7f100290;

    public static int settings_trip_auto_reset_12h = 0x7f100291;

    public static int settings_trip_auto_reset_1h = 0x7f100292;

    public static int settings_trip_auto_reset_2h = 0x7f100293;

    public static int settings_trip_auto_reset_30m = 0x7f100294;

    public static int settings_trip_auto_reset_4h = 0x7f100295;

    public static int settings_trip_auto_reset_off = 0x7f100296;

    public static int settings_ui_scale_comfortable = 0x7f100297;

    public static int settings_ui_scale_compact = 0x7f100298;

    public static int settings_ui_scale_large = 0x7f100299;

    public static int settings_ui_scale_medium = 0x7f10029a;

    public static int settings_ui_scale_small = 0x7f10029b;

    public static int settings_updates_auto_check = 0x7f10029c;

    public static int settings_updates_auto_check_desc = 0x7f10029d;

    public static int settings_updates_available = 0x7f10029e;

    public static int settings_updates_available_summary = 0x7f10029f;

    public static int settings_updates_channel_nightly = 0x7f1002a0;

    public static int settings_updates_channel_stable = 0x7f1002a1;

    public static int settings_updates_check = 0x7f1002a2;

    public static int settings_updates_failed_install_blocked = 0x7f1002a3;

    public static int settings_updates_failed_install_conflict = 0x7f1002a4;

    public static int settings_updates_failed_network = 0x7f1002a5;

    public static int settings_updates_failed_other = 0x7f1002a6;

    public static int settings_updates_failed_rate_limited = 0x7f1002a7;

    public static int settings_updates_failed_storage = 0x7f1002a8;

    public static int settings_updates_failed_verify = 0x7f1002a9;

    public static int settings_updates_install_grant_declined = 0x7f1002aa;

    public static int settings_updates_parked_only = 0x7f1002ab;

    public static int settings_updates_release_page = 0x7f1002ac;

    public static int settings_updates_release_page_desc = 0x7f1002ad;

    public static int settings_updates_retry = 0x7f1002ae;

    public static int settings_updates_retry_desc = 0x7f1002af;

    public static int settings_updates_show_install_dialog = 0x7f1002b0;

    public static int settings_updates_show_install_dialog_desc = 0x7f1002b1;

    public static int settings_updates_status_checking = 0x7f1002b2;

    public static int settings_updates_status_disabled = 0x7f1002b3;

    public static int settings_updates_status_last_checked = 0x7f1002b4;

    public static int settings_updates_status_never_checked = 0x7f1002b5;

    public static int settings_updates_up_to_date = 0x7f1002b6;

    public static int settings_updates_update = 0x7f1002b7;

    public static int settings_updates_update_download_desc = 0x7f1002b8;

    public static int settings_updates_update_downloading = 0x7f1002b9;

    public static int settings_updates_update_grant_declined = 0x7f1002ba;

    public static int settings_updates_update_installing = 0x7f1002bb;

    public static int settings_updates_update_ready_desc = 0x7f1002bc;

    public static int settings_updates_updated_to = 0x7f1002bd;

    public static int settings_updates_updated_to_desc = 0x7f1002be;

    public static int settings_updates_version = 0x7f1002bf;

    public static int settings_updates_version_summary = 0x7f1002c0;

    public static int settings_visible_calendars = 0x7f1002c1;

    public static int settings_visible_calendars_all = 0x7f1002c2;

    public static int settings_visible_calendars_count = 0x7f1002c3;

    public static int settings_visible_calendars_empty = 0x7f1002c4;

    public static int settings_visible_calendars_none = 0x7f1002c5;

    public static int speed_altitude = 0x7f1002c9;

    public static int speed_expand_trip = 0x7f1002ca;

    public static int speed_metric_avg = 0x7f1002cb;

    public static int speed_metric_distance = 0x7f1002cc;

    public static int speed_reset_trip = 0x7f1002cd;

    public static int speed_trip_since_label = 0x7f1002ce;

    public static int status_battery = 0x7f1002d3;

    public static int status_bluetooth_connected = 0x7f1002d4;

    public static int status_bluetooth_off = 0x7f1002d5;

    public static int status_bluetooth_on = 0x7f1002d6;

    public static int status_cellular_connected = 0x7f1002d7;

    public static int status_cellular_disconnected = 0x7f1002d8;

    public static int status_gps_fixed = 0x7f1002d9;

    public static int status_gps_satellites = 0x7f1002da;

    public static int status_gps_searching = 0x7f1002db;

    public static int status_wifi_connected = 0x7f1002dc;

    public static int status_wifi_disconnected = 0x7f1002dd;

    public static int trip_viz_altitude = 0x7f1002e3;

    public static int trip_viz_altitude_range = 0x7f1002e4;

    public static int trip_viz_current = 0x7f1002e5;

    public static int trip_viz_duration = 0x7f1002e6;

    public static int trip_viz_duration_hm = 0x7f1002e7;

    public static int trip_viz_duration_ms = 0x7f1002e8;

    public static int trip_viz_duration_s = 0x7f1002e9;

    public static int trip_viz_empty = 0x7f1002ea;

    public static int trip_viz_max_speed = 0x7f1002eb;

    public static int trip_viz_pause = 0x7f1002ec;

    public static int trip_viz_play = 0x7f1002ed;

    public static int trip_viz_preparing = 0x7f1002ee;

    public static int trip_viz_replay = 0x7f1002ef;

    public static int trip_viz_scrub = 0x7f1002f0;

    public static int update_available = 0x7f1002f1;

    public static int update_prompt_later = 0x7f1002f2;

    public static int update_prompt_text = 0x7f1002f3;

    public static int update_prompt_title = 0x7f1002f4;

    public static int update_prompt_update = 0x7f1002f5;

    public static int weather_as_of = 0x7f1002f6;

    public static int weather_attribution = 0x7f1002f7;

    public static int weather_cond_cloudy = 0x7f1002f8;

    public static int weather_cond_drizzle = 0x7f1002f9;

    public static int weather_cond_fog = 0x7f1002fa;

    public static int weather_cond_freezing_rain = 0x7f1002fb;

    public static int weather_cond_partly_cloudy = 0x7f1002fc;

    public static int weather_cond_rain = 0x7f1002fd;

    public static int weather_cond_rain_showers = 0x7f1002fe;

    public static int weather_cond_snow = 0x7f1002ff;

    public static int weather_cond_snow_grains = 0x7f100300;

    public static int weather_cond_snow_showers = 0x7f100301;

    public static int weather_cond_sunny = 0x7f100302;

    public static int weather_cond_thunderstorm = 0x7f100303;

    public static int weather_cond_unknown = 0x7f100304;

    public static int weather_curve_now = 0x7f100305;

    public static int weather_curve_summary = 0x7f100306;

    public static int weather_expand = 0x7f100307;

    public static int weather_high_low = 0x7f100308;

    public static int weather_metric_humidity = 0x7f100309;

    public static int weather_metric_precip = 0x7f10030a;

    public static int weather_metric_uv = 0x7f10030b;

    public static int weather_metric_wind = 0x7f10030c;

    public static int weather_nowcast_probability = 0x7f10030d;

    public static int weather_nowcast_rain_at = 0x7f10030e;

    public static int weather_nowcast_rain_now = 0x7f10030f;

    public static int weather_nowcast_snow_at = 0x7f100310;

    public static int weather_nowcast_snow_now = 0x7f100311;

    public static int weather_open_app = 0x7f100312;

    public static int weather_precip_none = 0x7f100313;

    public static int weather_tile_sun = 0x7f100314;

    public static int weather_title = 0x7f100315;

    public static int weather_unavailable = 0x7f100316;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_FemtoCarLauncher = 0x7f1102bd;

    private style() {
    }
  }

  public static final class xml {
    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    private xml() {
    }
  }
}
