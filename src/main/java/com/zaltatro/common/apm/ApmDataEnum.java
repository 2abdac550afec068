package com.zaltatro.common.apm;

/**
 * The operations whose time and outcome the APM statistics measure; each reports under its type.
 */
public enum ApmDataEnum {
    APM_SCAN(1),
    APM_KUQUN_SHARE(2),
    APM_LISTEN_DOWNLOAD_FEE_DIALOG(3),
    APM_TING_ALUM_PHOTO(4),
    APM_TING_FULLSCREEN_PHOTO(5),
    APM_TING_SHARE_ALBUM(6),
    APM_TING_SHARE_LYRIC(7),
    APM_TING_SHARE_MV(8),
    APM_TING_SHARE_PAIHANGBANG(9),
    APM_TING_SHARE_PLAYLIST(10),
    APM_TING_SHARE_SINGER(11),
    APM_TING_SHARE_SINGLE_SONG(12);

    private final int type;

    ApmDataEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return name();
    }

    /** None of these is a high-priority FX event. */
    public boolean isHighPriority() {
        return false;
    }

    /** The key ApmStatisticsMgr keeps the operation's bean under; null for none. */
    public static String getKey(ApmDataEnum apmDataEnum) {
        return apmDataEnum == null ? null : apmDataEnum.name();
    }

    /** A fresh bean for one run of the operation; the suffix, if any, tells runs apart. */
    public static KgApmBean createBean(ApmDataEnum apmDataEnum, String suffix) {
        KgApmBean bean = new KgApmBean(apmDataEnum, suffix == null ? getKey(apmDataEnum) : getKey(apmDataEnum) + suffix);
        bean.type = apmDataEnum.getType();
        return bean;
    }

    /** The measurements of one run of an operation. */
    public static class KgApmBean extends ApmBean {
        public final ApmDataEnum fx;
        private final String key;

        KgApmBean(ApmDataEnum fx, String key) {
            this.fx = fx;
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        @Override
        public String getEventName() {
            return fx.name();
        }
    }
}
