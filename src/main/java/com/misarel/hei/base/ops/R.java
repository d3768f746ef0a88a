package com.misarel.hei.base.ops;

public final class R {
    private R() {
    }

    public static final class string {
        public static int he_order_check_msg = 2131558491;

        private string() {
        }
    }
}
