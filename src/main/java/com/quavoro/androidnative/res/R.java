package com.quavoro.androidnative.res;

public final class R {
    private R() {

    }

    public static final class xml {
        public static final int file_paths = 2131623936;

        private xml() {
        }
    }

    public static final class string {
        public static final int achievement_avoid = 2131427328;
        public static final int achievement_backups = 2131427329;
        public static final int achievement_batteries = 2131427330;
        public static final int achievement_boss_5000 = 2131427331;
        public static final int achievement_chapter_2 = 2131427332;
        public static final int achievement_collector = 2131427333;
        public static final int achievement_eaten = 2131427334;
        public static final int achievement_explorer = 2131427335;
        public static final int achievement_lives = 2131427336;
        public static final int achievement_long_run = 2131427337;
        public static final int achievement_meet_the_ducks = 2131427338;
        public static final int achievement_power_up = 2131427339;
        public static final int achievement_unscathed = 2131427340;
        public static final int app_id = 2131427342;
        public static final int leaderboard_boss1 = 2131427364;
        public static final int leaderboard_boss2 = 2131427365;
        public static final int leaderboard_boss3 = 2131427366;
        public static final int leaderboard_boss4 = 2131427367;
        public static final int leaderboard_boss5 = 2131427368;
        public static final int leaderboard_challenge1 = 2131427369;
        public static final int leaderboard_challenge2 = 2131427370;
        public static final int leaderboard_challenge3 = 2131427371;
        public static final int leaderboard_challenge4 = 2131427372;
        public static final int package_name = 2131427373;

        public static final int ga_trackingId = 2131427361;

        private string() {

        }
    }

    public static final class bool {
        public static final int ga_autoActivityTracking = 2130837504;
        public static final int ga_reportUncaughtExceptions = 2130837505;

        private bool() {

        }
    }
}
