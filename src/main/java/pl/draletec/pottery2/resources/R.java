package pl.draletec.pottery2.resources;

public final class R {

    public static final class drawable {
        public static final int ic_stat_small_icon = 2131099786;
        public static final int small_icon = 2131099799;

        private drawable() {
        }
    }

    public static final class style {
        public static final int BaseUnityTheme = 2131624098;

        private style() {
        }
    }

    private R() {
    }
}
