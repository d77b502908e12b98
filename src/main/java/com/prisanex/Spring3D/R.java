package com.prisanex.Spring3D;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int chasi_icon=0x7f020000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int author=0x7f040002;
        public static final int description=0x7f040001;
    }
    public static final class xml {
        public static final int chasi_wallpaper=0x7f030000;
        public static final int preferences=0x7f030001;
    }
}
