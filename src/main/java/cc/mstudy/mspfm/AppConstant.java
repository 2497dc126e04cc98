/*
 * Holds the app-wide constants: the list page size, two company type codes, download data and
 * voice type codes, two separate numeric sets of download status codes, and action name strings
 * for download progress, download commands and user login, logout and profile updates. There are
 * no methods or state here, so no call order applies.
 */
package cc.mstudy.mspfm;

/**
 * APP web参数
 */

public class AppConstant {

    public static final int PAGE_SIZE = 20;
    public static final int COMPANY_TYPE_COLLEGA = 1;
    public static final int COMPANY_TYPE_COMPANY = 2;//企业

    /**
     * Value 0 marks data not yet downloaded; neither status set below uses 0, so it cannot be
     * mistaken for one of their states.
     */
    public static final int UNDOWNLOAD = 0;//数据未下载
    public static final String MSTUDY_CC = "mstudycc";

    public static final String DOWNLOAD_CHAPTER_INFO = "DownloadChapterInfo";
    public static final int DOWNLOAD_TYPE_DATA = 0;//0 为下载课程详情
    public static final int DOWNLOAD_TYPE_VOICE = 1;//1 为下载该课程详情MP3

    /**
     * First download state set: pause 1, ready 2, doing 3, error 4, resource missing 5, wait 6,
     * complete 7. The numbers are not in declaration order, so go by the names.
     */
    public static final int DOWNLOAD_PAUSE = 1;
    public static final int DOWNLOAD_READY = 2;//准备下载，等待资源
    public static final int DOWNLOAD_DOING = 3;
    public static final int DOWNLOAD_ERROR = 4;
    public static final int DOWNLOAD_RES_NOTEXIST = 5;
    public static final int DOWNLOAD_COMPETE = 7;
    public static final int DOWNLOAD_WAIT = 6;


    public static final String ACTION_UPDATE_USER_INFO_NICK_NAME = "ACTION_UPDATE_USER_INFO_NICK_NAME";//更新用户信息nickname
    /**
     * A second, independent status set with its own numbering. Error is 5 here but 4 above, and 7
     * means not started here but complete above, so compare a stored status only with constants
     * from the set that wrote it.
     */
    public static final int DOWNLOAD_STATUS_PAUSE = 1;//暂停
    public static final int DOWNLOAD_STATUS_WATING = 2;//准备下载，等待资源返回
    public static final int DOWNLOAD_STATUS_GETTING_RESOURSE = 3;//获取资源中
    public static final int DOWNLOAD_STATUS_DOWNLOAGING = 4;//下载中
    public static final int DOWNLOAD_STATUS_ERROR = 5;//下载失败
    public static final int DOWNLOAD_STATUS_COMPLETE = 6;//下载完成
    public static final int DOWNLOAD_STATUS_UNDOWNLOAD = 7;//未开始下载的

    /**
     * Action names are matched as exact strings, and this one is mixed case while the rest are
     * upper case, so senders and receivers should both use the constants.
     */
    public static final String ACTION_DOWNLOAD_START_DOWNLOAD = "Action_download_start_download";//开始下载
    public static final String ACTION_DOWNLOAD_WAIT = "ACTION_DOWNLOAD_WAIT";//等待下载
    public static final String ACTION_DOWNLOAD_READY_GET_SIZE = "ACTION_DOWNLOAD_READY_GET_SIZE";//服务端准备获取下载资源大小
    public static final String ACTION_DOWNLOAD_READY_GET_RESOURSE = "ACTION_DOWNLOAD_READY_GET_RESOURSE";//服务端开始获取下载资源
    public static final String ACTION_DOWNLOAD_COMMAND_PAUSE = "ACTION_DOWNLOAD_COMMAND_PAUSE";
    public static final String ACTION_DOWNLOAD_COMMAND_START = "ACTION_DOWNLOAD_COMMAND_START";
    public static final String ACTION_DOWNLOAD_GET_SIZE = "ACTION_DOWNLOAD_GET_SIZE";//下载前获取的下载资源大小
    public static final String ACTION_DOWNLOAD_GET_RESOURSE_SUCCESS = "ACTION_DOWNLOAD_GET_RESOURSE_SUCCESS";//服务端开始获取下载资源成功返回
    public static final String ACTION_DOWNLOAD_PROGRESS = "ACTION_DOWNLOAD_PROGRESS";//下载进度更新返回
    public static final String ACTION_DOWNLOAD_COMPLETE = "ACTION_DOWNLOAD_COMPLETE";//下载完成后返回  的对应的ID
    public static final String ACTION_DOWNLOAD_ERROR = "ACTION_DOWNLOAD_ERROR";//下载错误返回  该资源的ID

    public static final String ACTION_DOWNLOAD_START_TASK = "ACTION_DOWNLOAD_START_TASK";//任务开始执行
    public static final String DOWNLOAD_INFO = "download_inf0";//下载信息表名称


    public static final String ACTION_DOWNLOAD_RESOURSE_NOT_EXIST = "ACTION_DOWNLOAD_RESOURSE_NOT_EXIST";//下载资源不存在

    public static final String ACTION_DOWNLOAD_ERROR_MESSAGE = "ACTION_DOWNLOAD_ERROR_MESSAGE";//下载收到错误的消息
    public static final String ACTION_DOWNLOAD_PAUSE_TASK = "ACTION_DOWNLOAD_PAUSE_TASK";//下载收到暂停的消息

    public static final String ACTION_DOWNLOAD_COMMAND_DELETE = "ACTION_DOWNLOAD_COMMAND_DELETE";//删除下载的命令事件
    public static final String ACTION_DOWNLOAD_COMMAND_ADD = "ACTION_DOWNLOAD_COMMAND_ADD";//添加下载的命令事件

    public static final String ACTION_UPDATE_USER_INFO = "ACTION_UPDATE_USER_INFO";//更新用户信息
    public static final String ACTION_USER_LOGIN_SUCCESS = "ACTION_USER_LOGIN_SUCCESS";//用户登录成功
    public static final String ACTION_LOGIN_OUT = "ACTION_LOGIN_OUT";//用户已经登出
}
