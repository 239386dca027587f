/*
 * Holds the app's shared constants: server URLs built on one base address, tab and tag names, a
 * broadcast action, preference keys, keys for data passed between screens, paging and layout
 * counts, a log file name, and a handler message code. Screens read them directly, so changing a
 * value changes every sender and reader at once.
 */
package com.galsavio.gallery.constant;

/**
 * The URL values ending in "=" expect a value appended to them. TAB_TAG_LATEST and TAG_LASTEST
 * hold the same string, as do TAB_TAG_HOT and TAG_HOT. MESSAGE_DELAY, 200 ms, is also the
 * double-tap window in BaseFragment and HomeIndexFragment.
 */
public class Constants {

    /**
     * 基础URL
     */
    private static final String BASE_URL = "http://gallery.example";

    /**
     * 启动页面URL
     */
    public static final String URL_LAUNCHER = BASE_URL + "/m/launch?width=";

    /**
     * 主页最新数据URL
     */
    public static final String URL_LATEST = BASE_URL + "/m/";

    /**
     * 热图推荐数据URL
     */
    public static final String URL_HOT = BASE_URL + "/m/?sort=hot";

    /**
     * 图游分类URL
     */
    public static final String URL_GAMES = BASE_URL + "/m/yslist";

    /**
     * 分类请求URL
     */
    public static final String URL_CATEGORY = BASE_URL + "/m/class?v=";

    /**
     * EXIF请求URL
     */
    public static final String URL_EXIF = BASE_URL + "/m/bbsexif?id=";

    /**
     * LikeIt请求URL
     */
    public static final String URL_LIKEIT = BASE_URL + "/m/likeit?id=";

    /**
     * 最新页面标签
     */
    public static final String TAB_TAG_LATEST = "latest";

    /**
     * 热图页面标签
     */
    public static final String TAB_TAG_HOT = "hot";

    /**
     * 分类页面标签
     */
    public static final String TAB_TAG_CATEGORY = "category";

    /**
     * 图游页面标签
     */
    public static final String TAB_TAG_PHOTOGAMES = "photo_games";

    /**
     * 消息需要延迟时间
     */
    public static final int MESSAGE_DELAY = 200;

    /**
     * 最新页面标签
     */
    public static final String TAG_LASTEST = "latest";

    /**
     * 热推页面标签
     */
    public static final String TAG_HOT = "hot";

    /**
     * 显示WifiDialog的广播请求（主页的广播）
     */
    public static final String BROADCAST_WIFI_RECEIVER_ACTION = "com.galsavio.gallery.wifi_broadcast_action";

    /**
     * 是否使用高清图片的偏好Key
     */
    public static final String PREFERENCE_WIFI_KEY = "com.galsavio.gallery.wifi_key";

    /**
     * 不再提示网络状态Key
     */
    public static final String PREFERENCE_WIFI_MANUAL_KEY = "com.galsavio.gallery.wifi_manual_key";

    /**
     * 入口页面的一页请求数量
     */
    public static final int PICTURE_COUNT_PER_LOAD = 30;

    /**
     * 记录日志的文件名
     */
    public static final String LOG_FILE = "crash";

    /**
     * 入口页面的列数
     */
    public static final int COLUMN_COUNT = 2;

    /**
     * 最新的图集图片总数
     */
    public static final int PICTURE_TOTAL_COUNT = 10000;

    /**
     * 页面之间传递数据的标签
     */
    public static final String BUNDLE_KEY_URL = "bundle.key.url";
    public static final String BUNDLE_KEY_TAG = "bundle.key.tag";
    /**
     * Read as a boolean from activity intent extras by BaseActivity and from fragment arguments by
     * BaseFragment. If it is missing or false, the title bar is hidden.
     */
    public static final String BUNDLE_KEY_TITLEBAR = "bundle.key.titlebar_visibility";
    public static final String BUNDLE_KEY_FID = "bundle.key.fid";
    public static final String BUNDLE_KEY_INDEX = "bundle.key.index";
    public static final String BUNDLE_KEY_FAVORITE = "bundle.key.from_favorite";
    public static final String BUNDLE_KEY_TEXT = "bundle.key.text";
    /**
     * A boolean fragment argument. When it is true, BaseFragment makes a double tap on the title
     * bar send the fragment's get2ClickTag action.
     */
    public static final String BUNDLE_KEY_GO_TOP = "bundle.key.to_top";

    /**
     * 描述符
     */
    public static final String DESCRIPTOR = "android_gallery_fn";

    /**
     * Handler发送消息的类型
     */
    public static final int HANDLER_WHAT = 1;
}
