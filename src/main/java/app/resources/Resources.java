/*
 * Holds integer constants in three nested groups: Attr, Id, and Styleable. Styleable pairs each
 * int array with index constants named ArrayName_entry, which give each entry's position in that
 * array. Several Styleable array entries are the same values as Attr constants, so those positions
 * name Attr fields. The positions whose names carry an android_ prefix hold values that are not
 * defined in Attr. Nothing here runs; every member is a static final field.
 */
package app.resources;

/**
 * Only nested holder classes; it has no instance members or methods.
 */
public final class Resources {

    public static final class Attr {

        /**
         * These values recur in Styleable: font is FontFamilyFont entry 5, fontStyle 6,
         * fontVariationSettings 7, fontWeight 8, ttcIndex 9, and alpha is ColorStateListItem entry
         * 2.
         */
        public static final int font = 2130837649;
        public static final int fontProviderAuthority = 2130837651;
        public static final int fontProviderCerts = 2130837652;
        public static final int fontProviderFetchStrategy = 2130837653;
        public static final int fontProviderFetchTimeout = 2130837654;
        public static final int fontProviderPackage = 2130837655;
        public static final int fontProviderQuery = 2130837656;
        public static final int fontStyle = 2130837657;
        public static final int fontVariationSettings = 2130837658;
        public static final int fontWeight = 2130837659;
        public static final int alpha = 2130837543;
        public static final int ttcIndex = 2130837843;
    }

    public static final class Id {

        /**
         * None of these values appears in any Styleable array, and all of them are distinct ints.
         */
        public static final int action_container = 2131165199;
        public static final int action_divider = 2131165201;
        public static final int action_image = 2131165202;
        public static final int action_text = 2131165208;
        public static final int actions = 2131165209;
        public static final int async = 2131165217;
        public static final int blocking = 2131165222;
        public static final int chronometer = 2131165239;
        public static final int forever = 2131165278;
        public static final int icon = 2131165285;
        public static final int icon_group = 2131165286;
        public static final int info = 2131165292;
        public static final int italic = 2131165295;
        public static final int line1 = 2131165298;
        public static final int line3 = 2131165299;
        public static final int normal = 2131165317;
        public static final int notification_background = 2131165318;
        public static final int notification_main_column = 2131165319;
        public static final int notification_main_column_container = 2131165320;
        public static final int right_icon = 2131165335;
        public static final int right_side = 2131165336;
        public static final int tag_transition_group = 2131165373;
        public static final int tag_unhandled_key_event_manager = 2131165374;
        public static final int tag_unhandled_key_listeners = 2131165375;
        public static final int text = 2131165376;
        public static final int text2 = 2131165377;
        public static final int time = 2131165380;
        public static final int title = 2131165381;
    }

    public static final class Styleable {

        /**
         * The index constants below must match this order; entry 2 equals Attr.alpha, which is why
         * ColorStateListItem_alpha is 2, so reordering the array without updating them would make
         * lookups by index pick another entry.
         */
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130837543};
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_alpha = 2;

        /**
         * Ten entries, where entries 5 to 9 equal Attr.font, fontStyle, fontVariationSettings,
         * fontWeight and ttcIndex. The android_ group is ordered font, fontWeight, fontStyle,
         * ttcIndex, fontVariationSettings, which differs from the order of the unprefixed group,
         * so use the constants rather than mirroring one group's order.
         */
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130837649, 2130837657, 2130837658, 2130837659, 2130837843};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;

        /**
         * All six entries equal the Attr.fontProvider values in the same order, from Authority at
         * 0 through Query at 5.
         */
        public static final int[] FontFamily = {2130837651, 2130837652, 2130837653, 2130837654, 2130837655, 2130837656};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        /**
         * Twelve entries indexed 0 to 11; the positions do not follow the names' grouping, for
         * example centerColor is 7 after tileMode at 6, so look them up by constant.
         */
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_type = 2;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;

        /**
         * Its entry 0 is the same value as ColorStateListItem entry 0.
         */
        public static final int[] GradientColorItem = {16843173, 16844052};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
    }
}
