package com.quararo.cloud;

public final class R {

    private R() {}

    public static final class string {
        public static int app_name = 0x7f0f001c;
        private string() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        private mipmap() {}
    }

    public static final class style {
        public static int Theme_MzansiCloud = 0x7f100274;
        private style() {}
    }
}
