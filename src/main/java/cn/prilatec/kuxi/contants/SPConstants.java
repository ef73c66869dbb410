package cn.prilatec.kuxi.contants;

/**
 * SharedPreferences常量<br/>
 */
public class SPConstants {
    /** 共享变量名称 */
    public static String SHARED_PREFERENCE_NAME = "kuxi_prefrence";
    /** 是否已经登录 */
    public static String HAS_LOGGED = "has_logged";
    /** 是否第一次启动应用 */
    public static String IS_FIRST_LAUNCH = "isFirstLaunch";
    /** 屏幕宽度 */
    public static String wideth = "wideth";
    /** 是否需要跳转登录页 */
    public static String NEED_LOGGED = "need_logged";
    /** 用户名 */
    public static String USERNAME = "USERNAME";
    /** 用户照片 */
    public static String USERPHOTO = "USERPHOTO";
    /** 用户ID */
    public static String USERID = "USERID";
    /** 名字 */
    public static String NAME = "NAME";
    /** 用户积分 */
    public static String CREDIT = "CREDIT";
    /** 用户电话 */
    public static String PHONE = "PHONE";
    /** 用户头像 */
    public static String USERPIC = "USERPIC";
    /** 用过的幸运号 */
    public static String WINNERID = "WINNERID";
    /** 获奖用户 省市 */
    public static String ADDRESS = "ADDRESS";
    /** 获奖用户 详细地址*/
    public static String ADDRESSDETAIL = "ADDRESSDETAIL";
    /** 落单时，商品底价 */
    public static int COUNTITEM= 1;
    /** 用户联系方式 */
    public static  String phone= "PHONE";
}
