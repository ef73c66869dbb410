package cn.prilatec.kuxi.contants;

/**
 * JSON返回字符串<br/>
 */
public class Response {
    /** 返回码 */
    public static final String CODE = "code";
    /** 消息提示 */
    public static final String MESSAGE = "message";
    
}
