package com.belmetix.app;

public final class R {

    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f05006a;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f0700a5;
        public static int invite_guide = 0x7f0700af;
        public static int invite_howiearn = 0x7f0700b0;
        public static int invite_machine = 0x7f0700b1;
        public static int invite_reward = 0x7f0700b2;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int default_web_client_id = 0x7f0f0044;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_BelmeTix = 0x7f100277;

        private style() {
        }
    }
}
