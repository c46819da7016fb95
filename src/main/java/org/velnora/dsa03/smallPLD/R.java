package org.velnora.dsa03.smallPLD;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int midpform=0x7f060000;
        public static final int midpgauge=0x7f060001;
        public static final int midpgauge_label=0x7f060002;
        public static final int midpgauge_progressbar=0x7f060003;
        public static final int midplist=0x7f060004;
        public static final int midplistitem=0x7f060005;
        public static final int midplistitem_image=0x7f060006;
        public static final int midplistitem_text=0x7f060007;
        public static final int midpstringitem=0x7f060008;
        public static final int midpstringitem_label=0x7f060009;
        public static final int midpstringitem_value=0x7f06000a;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int midpform=0x7f030001;
        public static final int midpgauge=0x7f030002;
        public static final int midplist=0x7f030003;
        public static final int midplistitem=0x7f030004;
        public static final int midpstringitem=0x7f030005;
        public static final int splash=0x7f030006;
    }
    public static final class raw {
        public static final int a1=0x7f040000;
        public static final int a2=0x7f040001;
        public static final int a3=0x7f040002;
        public static final int a4=0x7f040003;
        public static final int a5=0x7f040004;
        public static final int a6=0x7f040005;
        public static final int ambient_fluss=0x7f040006;
        public static final int ambient_gebirge=0x7f040007;
        public static final int ambient_hoehle=0x7f040008;
        public static final int ambient_steppe=0x7f040009;
        public static final int ambient_wald=0x7f04000a;
        public static final int b1=0x7f04000b;
        public static final int b2=0x7f04000c;
        public static final int b3=0x7f04000d;
        public static final int c1=0x7f04000e;
        public static final int c2=0x7f04000f;
        public static final int d1=0x7f040010;
        public static final int e1=0x7f040011;
        public static final int e2=0x7f040012;
        public static final int e3=0x7f040013;
        public static final int e4=0x7f040014;
        public static final int e5=0x7f040015;
        public static final int e6=0x7f040016;
        public static final int e7=0x7f040017;
        public static final int e8=0x7f040018;
        public static final int f1=0x7f040019;
        public static final int h1=0x7f04001a;
        public static final int h2=0x7f04001b;
        public static final int h3=0x7f04001c;
        public static final int h4=0x7f04001d;
        public static final int i1=0x7f04001e;
        public static final int i2=0x7f04001f;
        public static final int j1=0x7f040020;
        public static final int j2=0x7f040021;
        public static final int m0=0x7f040022;
        public static final int m1=0x7f040023;
        public static final int m10=0x7f040024;
        public static final int m11=0x7f040025;
        public static final int m12=0x7f040026;
        public static final int m2=0x7f040027;
        public static final int m3=0x7f040028;
        public static final int m4=0x7f040029;
        public static final int m5=0x7f04002a;
        public static final int m6=0x7f04002b;
        public static final int m7=0x7f04002c;
        public static final int m8=0x7f04002d;
        public static final int m9=0x7f04002e;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
