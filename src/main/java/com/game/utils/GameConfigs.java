/*
 * Static holder shared across the SDK for integer codes, absolute endpoint addresses, storage
 * directories and mutable runtime fields. GameAuxiliaryUtils.login reads the LOGIN_WAY_* values
 * and LOGIN_URL, and it sends LOGIN_SUCCESS, LOGIN_FAILED, LOGIN_USER_NAME_ERROR and
 * LOGIN_PWD_ERROR (0 to 4) as Handler message codes. The loader, upload, integral and login-way
 * codes sit at 1010 and above. initDeviceInfo writes imei, deviceModel, systemVersion, macAddress,
 * gameId and gameChannelId, which stay null until then. DEBUG gates logDebug, and the *_DIR paths
 * are fixed absolute folders under BASE_DIR that the save methods write into, with ME_AVATAR_DIR
 * nested inside AVATAR_DIR.
 */
package com.game.utils;

/**
 * All members are static, so the non-final fields act as process-wide shared state with no
 * synchronization, and a write on one thread has no visibility guarantee for another.
 */
public class GameConfigs {
	/** 图片加载类型(小图片) */
	public static final int LOADER_TYPE_SMALL_IMAGE = 1010;

    /** 图片加载类型(图片) */
    public static final int LOADER_TYPE_IMAGE = 1011;

    /** 图片加载类型(头像) */
    public static final int LOADER_TYPE_AVATAR = 1012;

    /** 图片加载类型(我的头像) */
    public static final int LOADER_TYPE_ME_AVATAR = 1013;

    /** 上传完成(回复文本) */
    public static final int UPLOAD_DONE = 1014;

    /** 上传失败 */
    public static final int UPLOAD_FAILED = 1015;

    public static final int CODE_1016 = 1016;

    public static final int CODE_1017 = 1017;

    public static final int CODE_1018 = 1018;

    public static final int CODE_1019 = 1019;

    public static final int CODE_1020 = 1020;

    public static final int CODE_1021 = 1021;

    public static final int CODE_1022 = 1022;

    /** 积分上传成功 */
    public static final int INTEGRAL_UPLOAD_SUCCESS = 1023;

    /** 积分上传失败 */
    public static final int INTEGRAL_UPLOAD_FAILED = 1024;

    /** 游客登录 */
    public static final int LOGIN_WAY_VISITOR = 1025;

    /** 积分上传时无可用网络 */
    public static final int INTEGRAL_UPLOAD_NO_NETWORK = 1025;

    /** 注册 */
    public static final int LOGIN_WAY_REGISTER = 1026;

    /** 帐号登录 */
    public static final int LOGIN_WAY_ACCOUNT = 1027;

    /** 登录成功 */
    public static final int LOGIN_SUCCESS = 0;

    /** 登录失败(网络或服务器错误) */
    public static final int LOGIN_FAILED = 1;

    public static final int STATE_2 = 2;

    /** 用户名不存在 */
    public static final int LOGIN_USER_NAME_ERROR = 3;

    /** 密码错误 */
    public static final int LOGIN_PWD_ERROR = 4;

    /**
     * Every endpoint constant is an absolute http address on the same host and port as BASE_URL,
     * so toHttpUrl returns each one unchanged. login POSTs to this one for visitor logins, account
     * logins and registration alike.
     */
    public static final String LOGIN_URL = "http://api.server.example:8091/account/login";// 用户登录,游客登录
    public static final String CHECK_URL = "http://api.server.example:8091/account/check";// 检测帐号
    public static final String UPDATE_INFO_URL = "http://api.server.example:8091/account/updateinfo";// 更新用户资料
    public static final String USER_INFO_URL = "http://api.server.example:8091/account/userinfo";// 用户信息
    public static final String FOLLOW_URL = "http://api.server.example:8091/account/follow";// 关注
    public static final String FOLLOWERS_URL = "http://api.server.example:8091/account/followers";// 关注者列表
    public static final String USER_COUNT_URL = "http://api.server.example:8091/account/usercount";// 用户计数
    public static final String USER_GAMES_URL = "http://api.server.example:8091/account/games";// 用户游戏列表
    public static final String INTEGRAL_LIST_URL = "http://api.server.example:8091/integral/list";// 积分列表
    public static final String INTEGRAL_UPLOAD_URL = "http://api.server.example:8091/integral/upload";// 积分上传
    public static final String GAME_LIST_URL = "http://api.server.example:8091/game/list";// 游戏列表
    public static final String GAME_RECOMMEND_URL = "http://api.server.example:8091/ginfo/recommend";// 游戏推荐
    public static final String POST_LIST_URL = "http://api.server.example:8091/post/list";// 帖子列表
    public static final String POST_SEND_URL = "http://api.server.example:8091/post/send";// 发帖
    public static final String POST_QUERY_URL = "http://api.server.example:8091/post/query";// 查询帖子
    public static final String POST_PHOTO_LIST_URL = "http://api.server.example:8091/post/photoList";// 图册列表
    public static final String POST_LIKE_URL = "http://api.server.example:8091/post/like";// 点赞
    public static final String POST_COMMENT_URL = "http://api.server.example:8091/post/comment";// 评论
    public static final String COMMENT_URL = "http://api.server.example:8091/comment/comment";// 评论(comment/comment)
    public static final String POST_REPOST_URL = "http://api.server.example:8091/post/repost";// 转发
    public static final String POST_FAV_URL = "http://api.server.example:8091/post/fav";// 收藏
    public static final String POST_FAV_LIST_URL = "http://api.server.example:8091/post/favList";// 收藏列表
    public static final String POST_COMMENT_LIST_URL = "http://api.server.example:8091/post/commentlist";// 评论列表
    public static final String POST_REPOST_LIST_URL = "http://api.server.example:8091/post/post_repostlist";// 转发列表
    public static final String POST_LIKES_URL = "http://api.server.example:8091/post/postLikes";// 帖子点赞
    public static final String POST_USER_LIST_URL = "http://api.server.example:8091/post/postList";// 发帖列表
    public static final String POST_LIKE_LIST_URL = "http://api.server.example:8091/post/likeList";// 点赞列表
    public static final String MSG_LIST_URL = "http://api.server.example:8091/post/pmsglist";// 私信列表
    public static final String MSG_DIALOGUE_URL = "http://api.server.example:8091/post/pmsgDialogue";// 私信对话
    public static final String MSG_COUNT_URL = "http://api.server.example:8091/post/msgCount";// 消息数
    public static final String MSG_SEND_URL = "http://api.server.example:8091/post/sendmsg";// 发送私信
    public static final String UPDATE_AVATAR_URL = "http://api.server.example:8091/account/update_avatar";// 更改头像

    /** 服务器地址 */
    public static final String BASE_URL = "http://api.server.example:8091";

    /**
     * The screen metrics start at 0 and hold no real value until assigned at runtime, so any code
     * reading them earlier gets zero sizes.
     */
    public static int screenWidth;

    public static int screenHeight;

    public static int screenDensityCode;

    /**
     * dpToPx reads density from the Context's display metrics and does not use this field.
     */
    public static float density;

    public static float scaledDensity;

    /** 设备imei */
    public static String imei;

    /** 设备型号 */
    public static String deviceModel;

    /** 系统版本 */
    public static String systemVersion;

    /** 设备mac地址 */
    public static String macAddress;

    /** 游戏ID */
    public static String gameId;

    /** 渠道ID */
    public static String gameChannelId;

    /**
     * The SDK flag starts enabled, while isTestMode and isDevMode start false; all three are plain
     * mutable statics that anyone can change at runtime.
     */
    public static boolean sdkEnabled = true;

    /** 非首次登录时先显示推荐页 */
    public static boolean recommendFirst = false;

    public static boolean isTestMode = false;

    public static boolean isDevMode = false;

    public static String brandName = "智商";

    /** 调试日志开关 */
    public static boolean DEBUG = true;

    /** 默认工作存储目录 */
    public static final String BASE_DIR = "/sdcard/game_sdk/";

    /** 默认工作存储目录(小图片) */
    public static final String SMALL_IMAGE_DIR = BASE_DIR + "simg/";

    /** 默认工作存储目录(图片) */
    public static final String IMAGE_DIR = BASE_DIR + "img/";

    /** 默认工作存储目录(头像) */
    public static final String AVATAR_DIR = BASE_DIR + "avatar/";

    /** 默认工作存储目录(我的头像) */
    public static final String ME_AVATAR_DIR = AVATAR_DIR + "me/";

}
