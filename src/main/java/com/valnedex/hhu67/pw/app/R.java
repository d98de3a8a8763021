package com.valnedex.hhu67.pw.app;

/**
 * 资源索引类（Android Studio 自动生成，禁止手动修改）
 * 对应 res 目录下的所有资源，包括颜色、字符串、主题、图标等
 */
public final class R {
    // 私有构造函数，防止实例化
    private R() {}

    // ========== 颜色资源（对应 res/values/colors.xml） ==========
    public static final class color {
        private color() {}

        public static int white = 0x7f030018; // colors.xml 中定义的 white
        public static int black = 0x7f030002; // colors.xml 中定义的 black
        public static int purple_200 = 0x7f030010;
        public static int purple_500 = 0x7f030011;
        public static int purple_700 = 0x7f030012;
        public static int teal_200 = 0x7f030014;
        public static int teal_700 = 0x7f030015;
    }

    // ========== 图标/图片资源（res/drawable） ==========
    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 2131034201;
        public static int ic_launcher_foreground = 2131034202;
    }

    // ========== 启动图标资源（res/mipmap） ==========
    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131361792;
        public static int ic_launcher_foreground = 2131361793;
        public static int ic_launcher_round = 2131361794;
    }

    // ========== 字符串资源（对应 res/values/strings.xml） ==========
    public static final class string {
        private string() {}

        public static int app_name = 0x7f0c0003; // strings.xml 中定义的 app_name
    }

    // ========== 样式/主题资源（对应 res/values/themes.xml） ==========
    public static final class style {
        private style() {}

        public static int Theme_MyApplication = 2131558446; // themes.xml 中定义的 Theme.MyApplication
    }

    // ========== XML 配置资源（对应 res/xml 目录下的 backup_rules.xml/data_extraction_rules.xml） ==========
    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131689472; // xml/backup_rules.xml
        public static int data_extraction_rules = 2131689473; // xml/data_extraction_rules.xml
    }
}
