package com.lanvovex.pay;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class color {
        public static final int AppBackgroundColor=0x7f040000;
        public static final int BgColor=0x7f040006;
        public static final int TextColorBlack=0x7f040001;
        public static final int TextColorBlue=0x7f040003;
        public static final int TextColorGray=0x7f040004;
        public static final int TextColorRed=0x7f040005;
        public static final int TextColorWhite=0x7f040002;
    }
    public static final class drawable {
        public static final int info=0x7f02001d;
        public static final int infoicon=0x7f02001e;
        public static final int line=0x7f02001f;
        public static final int line3=0x7f020020;
        public static final int title_bg=0x7f020021;
        public static final int title_logo=0x7f020022;
    }
    public static final class id {
        public static final int AlipayTitle=0x7f070006;
        public static final int AlipayTitleIcon=0x7f070007;
        public static final int AlipayTitleItemName=0x7f070008;
        public static final int DetailInfoItemCanvas=0x7f070009;
        public static final int ProductListView=0x7f07000e;
        public static final int body=0x7f07000d;
        public static final int buyItBtn=0x7f070005;
        public static final int icon=0x7f07000a;
        public static final int price=0x7f07000c;
        public static final int subject=0x7f07000b;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int alipay_title_320_480=0x7f030001;
        public static final int product_item=0x7f030002;
        public static final int remote_service_binding=0x7f030003;
    }
    public static final class string {
        public static final int Cancel=0x7f06000e;
        public static final int Ensure=0x7f06000d;
        public static final int activity_remote_service_binding=0x7f060000;
        public static final int billing_service_unavailable=0x7f060011;
        public static final int bodyHint=0x7f060006;
        public static final int charsetHint=0x7f060009;
        public static final int check_sign_failed=0x7f06000f;
        public static final int confirm_install=0x7f06000c;
        public static final int confirm_install_hint=0x7f06000b;
        public static final int exception_setting_up=0x7f060012;
        public static final int not_support=0x7f060013;
        public static final int notify_urlHint=0x7f060008;
        public static final int out_trade_noHint=0x7f060004;
        public static final int partnerHint=0x7f060002;
        public static final int purchases_dialog_title=0x7f060010;
        public static final int remote_call_failed=0x7f060001;
        public static final int sellerHint=0x7f060003;
        public static final int signTypeHint=0x7f06000a;
        public static final int subjectHint=0x7f060005;
        public static final int total_feeHint=0x7f060007;
    }
}
