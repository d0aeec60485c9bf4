package com.android.downloader;

public final class R {
    public static final class string{
        public static final int app_name = 2131165502;
        public static final int main__btn_delete = 2131165663;
        public static final int main__btn_move = 2131165664;
        public static final int main__btn_rename = 2131165665;
        public static final int main__can_not_download = 2131165666;
        public static final int main__can_not_download2 = 2131165667;
        public static final int main__can_not_rename = 2131165668;
        public static final int main__check_network = 2131165669;
        public static final int main__confirm_no = 2131165670;
        public static final int main__confirm_rename_info = 2131165671;
        public static final int main__confirm_save_path_and_name = 2131165672;
        public static final int main__confirm_the_dir_path_move_to = 2131165673;
        public static final int main__confirm_whether_delete_save_file = 2131165674;
        public static final int main__confirm_yes = 2131165675;
        public static final int main__connected_resource = 2131165676;
        public static final int main__continue_download = 2131165677;
        public static final int main__delete = 2131165678;
        public static final int main__delete_finish = 2131165679;
        public static final int main__delete_succeed = 2131165680;
        public static final int main__deleting = 2131165681;
        public static final int main__detect_file_error = 2131165682;
        public static final int main__dialog_btn_cancel = 2131165683;
        public static final int main__dialog_btn_confirm = 2131165684;
        public static final int main__download_completed = 2131165685;
        public static final int main__download_error = 2131165686;
        public static final int main__downloading = 2131165687;
        public static final int main__failed = 2131165688;
        public static final int main__failed2 = 2131165689;
        public static final int main__failed3 = 2131165690;
        public static final int main__file_not_detect = 2131165691;
        public static final int main__file_not_exist = 2131165692;
        public static final int main__file_size = 2131165693;
        public static final int main__getting_resource = 2131165694;
        public static final int main__http_bad_response_code = 2131165695;
        public static final int main__http_file_not_exist = 2131165696;
        public static final int main__menu_new_big_file_download = 2131165697;
        public static final int main__menu_new_custom_download = 2131165698;
        public static final int main__menu_new_download = 2131165699;
        public static final int main__menu_new_downloads = 2131165700;
        public static final int main__menu_new_https_download = 2131165701;
        public static final int main__move = 2131165702;
        public static final int main__move_finish = 2131165703;
        public static final int main__move_succeed = 2131165704;
        public static final int main__moving = 2131165705;
        public static final int main__need_delete = 2131165706;
        public static final int main__need_move = 2131165707;
        public static final int main__network_timeout = 2131165708;
        public static final int main__new_download = 2131165709;
        public static final int main__no_install = 2131165710;
        public static final int main__not_install = 2131165711;
        public static final int main__not_install_apk = 2131165712;
        public static final int main__not_install_apk2 = 2131165713;
        public static final int main__open = 2131165714;
        public static final int main__paused = 2131165715;
        public static final int main__paused_download = 2131165716;
        public static final int main__please_input_download_file = 2131165717;
        public static final int main__please_input_multi_download_files = 2131165718;
        public static final int main__progress = 2131165719;
        public static final int main__re_download = 2131165720;
        public static final int main__re_download2 = 2131165721;
        public static final int main__rename_failed = 2131165722;
        public static final int main__rename_failed_note = 2131165723;
        public static final int main__rename_included_suffix = 2131165724;
        public static final int main__rename_succeed = 2131165725;
        public static final int main__retrying_connect_resource = 2131165726;
        public static final int main__save_file_name = 2131165727;
        public static final int main__save_file_not_exist = 2131165728;
        public static final int main__save_path = 2131165729;
        public static final int main__skip_and_total_delete_division = 2131165730;
        public static final int main__start_download = 2131165731;
        public static final int main__storage_space_can_not_write = 2131165732;
        public static final int main__storage_space_is_full = 2131165733;
        public static final int main__url_illegal = 2131165734;
        public static final int main__waiting = 2131165735;
        public static final int main__whether_re_download = 2131165736;
        public static final int path = 2131165780;
    }

    public static final class layout{
        public static final int download_layout = 2130968801;
        public static final int main = 2130968821;
    }

    public static final class id{
        public static final int button = 2131559352;
        public static final int downloadbar = 2131559353;
        public static final int ivIcon = 2131559282;
        public static final int path = 2131559351;
        public static final int pbProgress = 2131559284;
        public static final int resultView = 2131559354;
        public static final int tvFileName = 2131559283;
        public static final int tvPercent = 2131559286;
        public static final int tvSpeed = 2131559287;
        public static final int tvdownloadProgress = 2131559285;
    }

    public static final class drawable{
        public static final int main__ic_apk = 2130838102;
    }
}
