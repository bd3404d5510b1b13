package alnorex.unitywebview;

public final class R {
    private R() {
    }
    public static final class id {
        public static final int webView = 2131231224;

        private id() {
        }
    }
    public static final class layout {
        public static final int layout = 2131427444;

        private layout() {
        }
    }
}
