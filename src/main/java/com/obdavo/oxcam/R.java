package com.obdavo.oxcam;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_background = 2131492865;
        public static int ic_launcher_foreground = 2131492866;
        public static int ic_launcher_monochrome = 2131492867;
        public static int ic_launcher_round = 2131492868;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int tv_banner;

        static {
            tv_banner = 2131165319;

        }

        private drawable() {
        }
    }

    public static final class xml {
        public static int file_paths;
        public static int network_security_config;

        static {
            file_paths = 2131820545;
            network_security_config = 2131820548;
        }

        private xml() {
        }
    }

    public static final class string {
        public static int app_name = 2131623964;
        public static int loc_appdelegate_camereaurlrequest = 2131624003;
        public static int loc_appdelegate_opencameraeditor = 2131624004;
        public static int loc_atcameracellnode_error = 2131624005;
        public static int loc_atcameracellnode_stoppedduetoerror = 2131624006;
        public static int loc_atcameraeditorviewcontroller_addnewcamera = 2131624007;
        public static int loc_atcameraeditorviewcontroller_editcamera = 2131624008;
        public static int loc_atcameraeditorviewcontroller_section_actions = 2131624009;
        public static int loc_atcameraeditorviewcontroller_section_camerauser = 2131624010;
        public static int loc_atcameraeditorviewcontroller_section_featuresettings = 2131624011;
        public static int loc_atcameraeditorviewcontroller_section_network_header = 2131624012;
        public static int loc_atcameraeditorviewcontroller_section_network_title_ipaddress = 2131624013;
        public static int loc_atcameraeditorviewcontroller_section_network_title_port = 2131624014;
        public static int loc_atcameraeditorviewcontroller_section_network_title_protocol = 2131624015;
        public static int loc_atcameraeditorviewcontroller_section_network_title_streamname = 2131624016;
        public static int loc_atcameraeditorviewcontroller_title_delete = 2131624017;
        public static int loc_atcameraeditorviewcontroller_title_enableaudio = 2131624018;
        public static int loc_atcameraeditorviewcontroller_title_enablecamera = 2131624019;
        public static int loc_atcameraeditorviewcontroller_title_password = 2131624020;
        public static int loc_atcameraeditorviewcontroller_title_username = 2131624021;
        public static int loc_atcameraimportviewcontroller_cancel = 2131624022;
        public static int loc_atcameraimportviewcontroller_export = 2131624023;
        public static int loc_atcameraimportviewcontroller_exportactionoksheetmessage = 2131624024;
        public static int loc_atcameraimportviewcontroller_exportactionsheetheader = 2131624025;
        public static int loc_atcameraimportviewcontroller_exportactionsheetmessage = 2131624026;
        public static int loc_atcameraimportviewcontroller_ok = 2131624027;
        public static int loc_atcameraimportviewcontroller_title = 2131624028;
        public static int loc_atcameralistviewcontroller_title = 2131624029;
        public static int loc_atsettingsdeveloperviewcontroller_sendemail = 2131624030;
        public static int loc_atsettingsdeveloperviewcontroller_title = 2131624031;
        public static int loc_atsettingslandingviewcontroller_aboutrow = 2131624032;
        public static int loc_atsettingslandingviewcontroller_autohidecontrols = 2131624033;
        public static int loc_atsettingslandingviewcontroller_coloredstatusdisplay = 2131624034;
        public static int loc_atsettingslandingviewcontroller_cookieconsent = 2131624035;
        public static int loc_atsettingslandingviewcontroller_createthumbnails = 2131624036;
        public static int loc_atsettingslandingviewcontroller_legalrow = 2131624037;
        public static int loc_atsettingslandingviewcontroller_preventsleep = 2131624038;
        public static int loc_atsettingslandingviewcontroller_privacyrow = 2131624039;
        public static int loc_atsettingslandingviewcontroller_savebandwitdth = 2131624040;
        public static int loc_atsettingslandingviewcontroller_sendfeedback = 2131624041;
        public static int loc_atsettingslandingviewcontroller_showcamerainfos = 2131624042;
        public static int loc_atsettingslandingviewcontroller_title = 2131624043;
        public static int loc_atsurveillanceviewcontroller_title = 2131624044;
        public static int loc_attabbarcontroller_expiredheader = 2131624045;
        public static int loc_attabbarcontroller_expiredmessage = 2131624046;
        public static int loc_close = 2131624047;
        public static int loc_cameras_openipc_body = 2131624258;
        public static int loc_cameras_openipc_title = 2131624259;
        public static int loc_common_add = 2131624048;
        public static int loc_common_added = 2131624049;
        public static int loc_common_back = 2131624050;
        public static int loc_common_camera = 2131624051;
        public static int loc_common_cameraconfigurationerror = 2131624052;
        public static int loc_common_cancel = 2131624053;
        public static int loc_common_close = 2131624054;
        public static int loc_common_delete = 2131624055;
        public static int loc_common_done = 2131624056;
        public static int loc_common_more = 2131624057;
        public static int loc_common_ok = 2131624058;
        public static int loc_common_pulltorefresh = 2131624059;
        public static int loc_common_quit = 2131624060;
        public static int loc_common_record = 2131624061;
        public static int loc_common_reload = 2131624062;
        public static int loc_common_save = 2131624063;
        public static int loc_common_update = 2131624064;
        public static int loc_detail_connecting = 2131624065;
        public static int loc_detail_connectionfailed = 2131624066;
        public static int loc_detail_credentialsfooter = 2131624067;
        public static int loc_detail_credentialssection = 2131624068;
        public static int loc_detail_edit = 2131624069;
        public static int loc_detail_entercredentials = 2131624070;
        public static int loc_detail_invalidurl = 2131624071;
        public static int loc_detail_nourl = 2131624072;
        public static int loc_detail_rec = 2131624073;
        public static int loc_detail_retry = 2131624074;
        public static int loc_detail_savedrecording = 2131624075;
        public static int loc_detail_signin = 2131624076;
        public static int loc_detail_streamfailedhint = 2131624077;
        public static int loc_discovery_notfound = 2131624078;
        public static int loc_discovery_notfoundhint = 2131624079;
        public static int loc_discovery_scanagain = 2131624080;
        public static int loc_discovery_scanfailed = 2131624081;
        public static int loc_discovery_scanning = 2131624082;
        public static int loc_discovery_scanninghint = 2131624083;
        public static int loc_discovery_title = 2131624084;
        public static int loc_discovery_tryagain = 2131624085;
        public static int loc_editor_addcamera = 2131624086;
        public static int loc_editor_authentication = 2131624087;
        public static int loc_editor_camerasection = 2131624088;
        public static int loc_editor_discoverbutton = 2131624089;
        public static int loc_editor_editcamera = 2131624090;
        public static int loc_editor_enableaudio = 2131624091;
        public static int loc_editor_eventssection = 2131624092;
        public static int loc_editor_fields = 2131624093;
        public static int loc_editor_fullurl = 2131624094;
        public static int loc_editor_hostip = 2131624095;
        public static int loc_editor_name = 2131624096;
        public static int loc_editor_onvifsection = 2131624097;
        public static int loc_editor_options = 2131624098;
        public static int loc_editor_password = 2131624099;
        public static int loc_editor_port = 2131624100;
        public static int loc_editor_protocol = 2131624101;
        public static int loc_editor_showinlive = 2131624102;
        public static int loc_editor_streampath = 2131624103;
        public static int loc_editor_urlplaceholder = 2131624104;
        public static int loc_editor_username = 2131624105;
        public static int loc_grid_livebadge = 2131624106;
        public static int loc_grid_noenabled = 2131624107;
        public static int loc_gridcell_bitrate = 2131624108;
        public static int loc_gridcell_connectionerror = 2131624109;
        public static int loc_gridcell_host = 2131624110;
        public static int loc_gridcell_motion = 2131624111;
        public static int loc_gridcell_nourl = 2131624112;
        public static int loc_gridcell_path = 2131624113;
        public static int loc_gridcell_resolution = 2131624114;
        public static int loc_gridcell_source = 2131624115;
        public static int loc_gridcell_stream = 2131624116;
        public static int loc_gridcell_streaminfo = 2131624117;
        public static int loc_gridcell_user = 2131624118;
        public static int loc_io_addfromclipboard = 2131624119;
        public static int loc_io_clipboardhint = 2131624120;
        public static int loc_io_duplicatesskipped = 2131624121;
        public static int loc_io_exportcameras = 2131624122;
        public static int loc_io_exportfailed = 2131624123;
        public static int loc_io_filesfailed = 2131624124;
        public static int loc_io_imported = 2131624125;
        public static int loc_io_importfromfiles = 2131624126;
        public static int loc_io_nofiles = 2131624127;
        public static int loc_io_openfailed = 2131624128;
        public static int loc_io_title = 2131624129;
        public static int loc_library_cannotplaymessage = 2131624130;
        public static int loc_library_cannotplaytitle = 2131624131;
        public static int loc_library_empty = 2131624132;
        public static int loc_library_emptydetail = 2131624133;
        public static int loc_library_title = 2131624134;
        public static int loc_list_discover = 2131624135;
        public static int loc_list_empty = 2131624136;
        public static int loc_menu_disable = 2131624137;
        public static int loc_menu_movedown = 2131624138;
        public static int loc_menu_moveup = 2131624139;
        public static int loc_menu_pause = 2131624140;
        public static int loc_menu_play = 2131624141;
        public static int loc_menu_record = 2131624142;
        public static int loc_menu_stop = 2131624143;
        public static int loc_menu_stoprecording = 2131624144;
        public static int loc_onvif_audio = 2131624145;
        public static int loc_onvif_capabilities = 2131624146;
        public static int loc_onvif_device = 2131624147;
        public static int loc_onvif_discover = 2131624148;
        public static int loc_onvif_discoverbutton = 2131624149;
        public static int loc_onvif_event_audiodetection = 2131624150;
        public static int loc_onvif_event_audiodetection_desc = 2131624151;
        public static int loc_onvif_event_digitalinput = 2131624152;
        public static int loc_onvif_event_digitalinput_desc = 2131624153;
        public static int loc_onvif_event_intrusion = 2131624154;
        public static int loc_onvif_event_intrusion_desc = 2131624155;
        public static int loc_onvif_event_linecrossing = 2131624156;
        public static int loc_onvif_event_linecrossing_desc = 2131624157;
        public static int loc_onvif_event_motion = 2131624158;
        public static int loc_onvif_event_motion_desc = 2131624159;
        public static int loc_onvif_event_objectdetection = 2131624160;
        public static int loc_onvif_event_objectdetection_desc = 2131624161;
        public static int loc_onvif_event_scenechange = 2131624162;
        public static int loc_onvif_event_scenechange_desc = 2131624163;
        public static int loc_onvif_event_tampering = 2131624164;
        public static int loc_onvif_event_tampering_desc = 2131624165;
        public static int loc_onvif_event_videoloss = 2131624166;
        public static int loc_onvif_event_videoloss_desc = 2131624167;
        public static int loc_onvif_events = 2131624168;
        public static int loc_onvif_fetchfailed = 2131624169;
        public static int loc_onvif_firmware = 2131624170;
        public static int loc_onvif_manufacturer = 2131624171;
        public static int loc_onvif_model = 2131624172;
        public static int loc_onvif_nodata = 2131624173;
        public static int loc_onvif_recordonevent_footer = 2131624174;
        public static int loc_onvif_scanning = 2131624175;
        public static int loc_onvif_service_analytics = 2131624176;
        public static int loc_onvif_service_imaging = 2131624177;
        public static int loc_onvif_service_ptz = 2131624178;
        public static int loc_onvif_service_recording = 2131624179;
        public static int loc_onvif_snapshot = 2131624180;
        public static int loc_onvif_streams = 2131624181;
        public static int loc_player_connecting = 2131624182;
        public static int loc_player_error = 2131624183;
        public static int loc_player_live = 2131624184;
        public static int loc_player_paused = 2131624185;
        public static int loc_settings_about = 2131624186;
        public static int loc_settings_adsremoved = 2131624187;
        public static int loc_settings_appearance = 2131624188;
        public static int loc_settings_autohide = 2131624189;
        public static int loc_settings_autohidenav = 2131624190;
        public static int loc_settings_cameralabel = 2131624191;
        public static int loc_settings_columns = 2131624192;
        public static int loc_settings_contact = 2131624193;
        public static int loc_settings_contentcomingsoon = 2131624194;
        public static int loc_settings_dark = 2131624195;
        public static int loc_settings_debugoverlay = 2131624196;
        public static int loc_settings_developer = 2131624197;
        public static int loc_settings_enablerecording = 2131624198;
        public static int loc_settings_gridlandscape = 2131624199;
        public static int loc_settings_gridportrait = 2131624200;
        public static int loc_settings_imprint = 2131624201;
        public static int loc_settings_keepall = 2131624202;
        public static int loc_settings_keeplatest = 2131624203;
        public static int loc_settings_legal = 2131624204;
        public static int loc_settings_light = 2131624205;
        public static int loc_settings_minutesformat = 2131624206;
        public static int loc_settings_nameposition = 2131624207;
        public static int loc_settings_network = 2131624208;
        public static int loc_settings_oldsegments = 2131624209;
        public static int loc_settings_opensource = 2131624210;
        public static int loc_settings_playback = 2131624211;
        public static int loc_settings_pos_bottomcenter = 2131624212;
        public static int loc_settings_pos_bottomleft = 2131624213;
        public static int loc_settings_pos_bottomright = 2131624214;
        public static int loc_settings_pos_topcenter = 2131624215;
        public static int loc_settings_pos_topleft = 2131624216;
        public static int loc_settings_pos_topright = 2131624217;
        public static int loc_settings_premium = 2131624218;
        public static int loc_settings_preventsleep = 2131624219;
        public static int loc_settings_privacypolicy = 2131624220;
        public static int loc_settings_recording = 2131624221;
        public static int loc_settings_recordonmotion = 2131624222;
        public static int loc_settings_removeads = 2131624223;
        public static int loc_settings_restorepurchase = 2131624224;
        public static int loc_settings_rows = 2131624225;
        public static int loc_settings_savebandwidth = 2131624226;
        public static int loc_settings_savetophotos = 2131624227;
        public static int loc_settings_segmentlength = 2131624228;
        public static int loc_settings_showthumbnails = 2131624229;
        public static int loc_settings_storagelocation = 2131624230;
        public static int loc_settings_system = 2131624231;
        public static int loc_settings_usedlibraries = 2131624232;
        public static int loc_settings_version = 2131624233;
        public static int loc_settingstableviewcell_cameracreatedlabel = 2131624234;
        public static int loc_settingstableviewcell_cameralastseenlabel = 2131624235;
        public static int loc_settingstableviewcell_disabled = 2131624236;
        public static int loc_settingstableviewcell_enabled = 2131624237;
        public static int loc_sub_free = 2131624238;
        public static int loc_sub_pro = 2131624239;
        public static int loc_surveillance_title = 2131624240;
        public static int loc_tab_cameras = 2131624241;
        public static int loc_tab_library = 2131624242;
        public static int loc_tab_live = 2131624243;
        public static int loc_tab_settings = 2131624244;
        public static int loc_uiuserinterfacestyle_dark = 2131624245;
        public static int loc_uiuserinterfacestyle_light = 2131624246;
        public static int loc_uiuserinterfacestyle_unspecified = 2131624247;
        public static int loc_videopreviewcell_state_waitingformedia = 2131624248;
        public static int loc_vlcplayerstate_buffering = 2131624249;
        public static int loc_vlcplayerstate_default = 2131624250;
        public static int loc_vlcplayerstate_ended = 2131624251;
        public static int loc_vlcplayerstate_error = 2131624252;
        public static int loc_vlcplayerstate_nothing = 2131624253;
        public static int loc_vlcplayerstate_opening = 2131624254;
        public static int loc_vlcplayerstate_pause = 2131624255;
        public static int loc_vlcplayerstate_playing = 2131624256;
        public static int loc_vlcplayerstate_stopped = 2131624257;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_OXCam = 2131689749;

        private style() {
        }
    }
}
