/*
 * Shared app constants: folder names relative to a storage root, static flags that screens read
 * and write as shared state, and message codes.
 */
package cn.prilatec.kuxi.contants;

/**
 * 常量<br/>
 */
public class Constants {
    
    /**
     * Not final, so it can be reassigned at runtime; BASE_PATH, by contrast, is joined with
     * CrashLog to form the crash directory.
     */
    public static String APP_NAME = "kuxi";
    /** 默认存放文件下载的路径 */
    public static final String BASE_PATH = "kuxi/";
    /** 默认存储的缓存图片路径 */
    public static final String BASE_IMAGE_CACHE = "kuxi/cache/images/";
    /** 添加吐槽晒图 */
    public static final String DIY_PIC = "kuxi/photo/";
    
    /** 请求执行中 */
    public static boolean IS_EXECUTE_LOADING = false;
    /** 跳转选中的选择框 */
    public static int SELECTE_POSITION = 0;
    /** 跳转传递的数据 */
    public static int TYPE = 0;
    /** 下拉刷新传递的数据 */
    public static int REFRESH_TAG = 0;
    
    /** 执行正常结束 */
    public static final int EXECUTE_FINISH = 0x11000;
    /** 执行成功 */
    public static final int EXECUTE_SUCCESS = 0x5000;
    /** 执行失败 */
    public static final int EXECUTE_FAILED = 0x6000;
    /** 执行中 */
    public static final int EXECUTE_LOADING = 0x4000;
}
