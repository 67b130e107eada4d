package com.jaltarel.store;

/**
 * Resource IDs.
 */
public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int cream = 0x7f030004;
        public static int gold  = 0x7f030005;
        public static int navy  = 0x7f030006;
        public static int splash_background = 0x7f030009;
    }

    public static final class drawable {
        private drawable() {}
        public static int logo_emblem = 0x7f05000a;
        public static int logo_lockup = 0x7f05000b;
    }

    public static final class font {
        private font() {}
        public static int cairo_bold = 0x7f060000;
        public static int cairo_regular = 0x7f060001;
        public static int plex_arabic_bold = 0x7f060002;
        public static int plex_arabic_regular = 0x7f060003;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_round = 0x7f0a0002;
        public static int ic_launcher_foreground = 0x7f0a0001;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0b0003;
        public static int app_name_en = 0x7f0b0004;
        public static int notification_channel_updates = 0x7f0b005e;
        public static int notification_channel_updates_desc = 0x7f0b005f;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f0e0000;
    }

    public static final class style {
        private style() {}
        public static int Theme_JaltarelStore = 0x7f0c0010;
        public static int Theme_JaltarelStore_Splash = 0x7f0c0011;
    }
}
