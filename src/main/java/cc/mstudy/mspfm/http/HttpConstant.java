/*
 * Central table of server endpoints and status codes. Three base addresses are resolved once, at
 * class initialisation, through server(), which lets the system property mspfm.server override all
 * of them. Each nested group builds its endpoint strings by appending a relative path to one of
 * those bases. Request helpers such as HttpCourseTools take a URL from these constants. The CODE_
 * values are what those helpers pass to HttpHelper.getErrorMessage and HttpDataListener.onError.
 */
package cc.mstudy.mspfm.http;

/**
 * 存放http地址，http错误等常量
 */
public class HttpConstant {

    /**
     * 服务器地址的设置：系统属性 mspfm.server 有值时，所有地址都指向它，否则用给定的地址
     */
    private static String server(String address) {
        // System.getProperty returns the default only when the property is unset, so setting
        // mspfm.server makes all three bases the same value. The property is read while the static
        // fields are initialised, so it must be set before HttpConstant is first used; a later
        // change does not alter the stored constants.
        return System.getProperty("mspfm.server", address);
    }

    /**
     * 后台服务资源地址(资源服务器)
     */
    public static final String RECOURSE_SERVER_ADDR = server("http://files.example/");
    /**
     * 后台服务用户地址(用户请求)
     */
    public static final String USER_SERVER_ADDR = server("http://api.example/");

    /**
     * Every group below builds on this base except DOWNLOAD, which uses RECOURSE_SERVER_ADDR; the
     * image helpers use USER_SERVER_ADDR. The bases end in a slash and the appended paths start
     * without one, so plain concatenation gives a single separator. Because the bases come from a
     * method call, they are not compile-time constants. Reading a nested value such as
     * USER.USER_SIGN_UP therefore initialises HttpConstant first and picks up the property's value
     * at that moment.
     */
    public static final String BASE_SERVER_ADDR = server("http://203.0.113.17/");

    /**
     * 获取课程封面的地址
     */
    public static String getCourseLogoPath(int courseId) {
        // For courseId 12 this yields USER_SERVER_ADDR followed by images/course/12/small.jpg. The
        // int becomes decimal text through string concatenation, so a negative id simply appears
        // with its minus sign.
        return USER_SERVER_ADDR + "images/course/" + courseId + "/small.jpg";
    }

    /**
     * 获取课程类型的封面地址
     */
    public static String getClassTypeImageUrl(int id) {
        // Same pattern as getCourseLogoPath, under the images/class directory.
        return USER_SERVER_ADDR + "images/class/" + id + "/small.jpg";
    }

    public static String getUserPhotoUrl(String url) {
        // url is appended as given, so it must be relative to USER_SERVER_ADDR; a leading slash in
        // url would produce a doubled separator.
        return USER_SERVER_ADDR + url;
    }

    /**
     * 数据加载超时
     */
    public static final int HTTP_TIMEOUT = 10005;
    /**
     * 请求成功
     */
    public static final int HTTP_SUCCESS = 0;

    /**
     * 系统异常
     */
    public static final int HTTP_SYSTEM_ERROR = 10001;
    /**
     * 没有网络
     */
    public static final int HTTP_NO_NETCONNECT = 10003;
    /**
     * 没有地址
     */
    public static final int HTTP_NO_ADDR = 10004;

    /**
     * Together with the constants above, the HTTP_ codes cover 10001 to 10007, with 10002
     * unassigned. The CODE_ values below are a separate 0 to 5 numbering, and both sets use 0 for
     * success, so a bare 0 does not tell which set it came from.
     */
    public static final int HTTP_ERROR_DATA = 10007;

    public static final int HTTP_NUKNOW_ERROR = 10006;

    /**
     * 回调处理码：操作成功
     */
    public static final int CODE_OK = 0;

    /**
     * 回调处理码：数据解析错误
     */
    public static final int CODE_DATA_ERROR = 1;

    /**
     * 回调处理码：服务器出错
     */
    public static final int CODE_SERVER_ERROR = 2;

    /**
     * 回调处理码：无网络，不能连接
     */
    public static final int CODE_NOT_NETWORK = 3;

    /**
     * 回调处理码：数据加载超时
     */
    public static final int CODE_TIME_OUT = 4;

    /**
     * 回调处理码：其他未知错误
     */
    public static final int CODE_ERROR = 5;

    /**
     * 在主页面图片轮转布局填充轮换的图片资源
     */
    public static class SPLASH {
        /**
         * 开机广告地址
         */
        public static final String SPLASH_AD_IMAGE_ADDR = BASE_SERVER_ADDR + "mobile/android_splash_img.jpg";
        /**
         * So we can load image relative to index page.
         */
        public static final String INDEX_IMAGES_ROOT_ADDR = BASE_SERVER_ADDR + "mobile/";
    }

    /**
     * 用户登陆的接口
     */
    public class USER {
        /**
         * 用户登录的接口
         */
        public static final String USER_LOGIN = BASE_SERVER_ADDR + "mobile/mlogin.do";
        /**
         * qq登录的回调接口,保存头像,昵称信息
         */
        public static final String USER_LOGIN_QQ = BASE_SERVER_ADDR + "QqLogin/afterMLogin.do";
        /**
         * 注册
         */
        public static final String USER_SIGN_UP = BASE_SERVER_ADDR + "user/userRegister.do";
        /**
         * 重设密码
         */
        public static final String RESET_PASSWD = BASE_SERVER_ADDR + "mobile/updatePass.do";
        /**
         * 根据用户id来获取用户信息
         */
        public static final String USER_INFO = BASE_SERVER_ADDR + "mobile/getUserListById.do";
        /**
         * 修改昵称
         */
        public static final String ALTER_NICK_NAME = BASE_SERVER_ADDR + "mobile/updateUserName.do";
        /**
         * 修改公司名称
         */
        public static final String ALTER_COMPANY = BASE_SERVER_ADDR + "mobile/updateCompany.do";
        /**
         * 更新头像的接口
         */
        public static final String USER_UPDATE_IMAGE = BASE_SERVER_ADDR + "userinfo/uploadImgphone.do";

        /**
         * 验证码server地址（手机号校验）
         */
        public static final String VERIFY_CAPTCHA = BASE_SERVER_ADDR + "mobile/user/getSMS.do";

    }

    /**
     * 课程请求接口
     */
    public class COURSE {
        /**
         * 请求课程列表获取服务器课程版本的接口
         */
        public static final String COURSE_VERSION = BASE_SERVER_ADDR + "mobile/getCourseVersion.do?coruse_id=";

        /**
         * 课程学习,根据课程ID返回 课程的章节信息的接口
         */
        public static final String COURSE_CHAPTER_LIST = BASE_SERVER_ADDR + "mobile/getCourseDetailsByCid.do";
        /**
         * 获取课程笔记列表
         */
        public static final String COURSE_NOTE_LIST = BASE_SERVER_ADDR + "mobile/getNotesByCourseid.do";
        /**
         * 根据课程ID，课程讨论提问列表
         */
        public static final String COURSE_DISCUSS_LIST = BASE_SERVER_ADDR + "discuss/getDiscussByCourse.do";
        /**
         * 获取推荐的课程列表接口
         */
        public static final String RECOMD_COURSE_LIST = BASE_SERVER_ADDR + "mobile/getRecommendList.do";
        /**
         * 获取课程目录的接口
         */
        public static final String COURSE_MENU_LIST = BASE_SERVER_ADDR + "mobile/findFamilyList.do";
        /**
         * 获取排序分类后的课程列表
         */
        public static final String COURSE_LIST_BY_CATEGORY = BASE_SERVER_ADDR + "mobile/getListByCate.do";
        /**
         * 搜索
         */
        public static final String SEARCH_COURSE = BASE_SERVER_ADDR +
                "mobile/getCoursesLikeName.do";
    }


    /**
     * 关注咨询相关的网络请求
     */
    public class NEWS_INFO {

        /**
         * 获取关注的资讯的列表
         */
        public static final String NEWS_INFO_LIST = BASE_SERVER_ADDR + "mobile/getInfosListByCate.do";
        /**
         * 搜索
         */
        public static final String SEARCH_NEWS_INFO = BASE_SERVER_ADDR + "mobile/getInfoLikeName.do";
    }


    /**
     * 问答相关的网络请求
     */
    public class QUESTION {
        /**
         * 获取咨询问答的列表
         */
        public static final String QUESTION_CENTER_LIST = BASE_SERVER_ADDR + "mobile/getQListForFpage.do";
        /**
         * 问题的提交
         */
        public static final String QUESTION_PUBLISH = BASE_SERVER_ADDR + "mobile/questionSubmit.do";
        /**
         * 根据问题的id来获取当前问题的回复列表
         */
        public static final String QUESTION_REPLY_LIST = BASE_SERVER_ADDR + "mobile/getAnswerListByQid.do";
        /**
         * 获取提问标签列表
         */
        public static final String QUESTION_TAG_BY_TYPE = BASE_SERVER_ADDR + "family/searchQuestionTag.do";
        /**
         * 搜索
         */
        public static final String SEARCH_QUESTION = BASE_SERVER_ADDR +
                "mobile/getQuesLikeName.do";
        /**
         * 问题回复的提交
         */
        public static final String QUESTION_REPLAY_CONTENT = BASE_SERVER_ADDR + "mobile/doReply.do";


    }


    /**
     * 收藏相关的网络请求
     */
    public class COLLECT {

        /**
         * 判断当前是否收藏的接口
         */
        public static final String IS_COLLECT = BASE_SERVER_ADDR + "mobile/isFavorited.do";
        /**
         * 添加收藏的接口
         */
        public static final String ADD_COLLECT = BASE_SERVER_ADDR + "mobile/insertFavorite.do";
        /**
         * 取消收藏的接口
         */
        public static final String CANCEL_COLLECT = BASE_SERVER_ADDR + "mobile/cancelFavorite.do";
        /**
         * 获取收藏列表的接口
         */
        public static final String COLLECT_LIST = BASE_SERVER_ADDR + "mobile/getFavoriteListByType.do";
        /**
         * 收藏的接口
         */
        public static final String DOFAVORITE = BASE_SERVER_ADDR + "mobile/doFavorite.do";
    }

    /**
     * Resource directories built on RECOURSE_SERVER_ADDR, so mspfm.server redirects downloads too.
     * These paths end without a slash, so a file name appended to them needs its own separator.
     */
    public class DOWNLOAD {
        /**
         * 课程下载目录
         */
        public static final String COURSE_DOWN_DIR = RECOURSE_SERVER_ADDR + "mobile/course";
        /**
         * 课程语音文件目录
         */
        public static final String COURSE_VOICE_DOWN_DIR = RECOURSE_SERVER_ADDR + "mobile/course/voice";
        /**
         * 课程数据的下载目录
         */
        public static final String COURSE_DATA_DOWN_DIR = RECOURSE_SERVER_ADDR + "mobile/course/data";
    }

    /**
     * Single endpoint for the message list, built on BASE_SERVER_ADDR like the user and course
     * groups.
     */
    public class MESSAGE_INFORM {
        /**
         * 获取消息通知的列表
         */
        public static final String MESSAGE_INFORM_LIST = BASE_SERVER_ADDR + "mobile/getMobileMessageList.do";
    }

    /**
     * Feedback submission endpoint, also on BASE_SERVER_ADDR.
     */
    public class SETTING {
        /**
         * 提交意见反馈的接口
         */
        public static final String FEED_BACK = BASE_SERVER_ADDR + "mobile/insertSuggestion.do";
    }
}
