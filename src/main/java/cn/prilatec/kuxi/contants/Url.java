/*
 * Holds the server addresses: five mutable root strings and final endpoint paths built from
 * URL_ROOT. The endpoints are static final fields computed once when the class initializes, so
 * changing URL_ROOT afterwards leaves every endpoint at its old value. Paths ending in a slash,
 * such as GOODSDETAILS, are prefixes that take a further segment; those without one are complete.
 * Each zerogood or zerouser endpoint mirrors an ordinary one with that extra segment, as
 * ZEROGOODSDETAILS mirrors GOODSDETAILS.
 */
package cn.prilatec.kuxi.contants;

/**
 * 服务端api<br/>
 */
public class Url {
    
        /**
         * The image roots are separate strings, not derived from URL_ROOT, so no endpoint depends
         * on them. Several endpoints resolve to identical strings: MAINDATA and NEWMAINDATA;
         * JOINRECORDDOING, ALREADYPUBLIC and JOINRECORDALL; DYNAMIC and RESETPHONE; GOODSBUY and
         * COMMITGOODS. Changing one of these paths therefore means checking its twins. HELPCENTER
         * ends in a fixed 0 segment, while HELPDETAILS is the prefix form of the same path.
         * URL_ROOT must stay declared above the endpoints, since a forward reference in their
         * initializers would not compile.
         */
        public static String IMAGR_ROOT = "http://www.shop.example/avatar/";
    /** 根目录 */
    public static String URL_ROOT = "https://www.shop.example/api/";
    /** 根目录 */
    public static String IMAGE_PIC_ROOT = "http://www.shop.example/evaluate/";
    /** 图片根目录 */
    public static String IMAGE_PICTURES = "http://www.shop.example/pictures/";
    /** 图片描述根目录 */
    public static String IMAGE_PICTURES_DETAIL = "http://www.shop.example/";


    /** 首页数据 */
    public static final String MAINDATA = URL_ROOT + "index/";
    /** 首页数据 */
    public static final String NEWMAINDATA = URL_ROOT + "index/";
    /** 登录 */
    public static final String LOGIN = URL_ROOT + "login";
    /** 获取动态 */
    public static final String DYNAMIC = URL_ROOT + "generatesalt";
    
    /** 提交动态码 */
    public static final String COMMIT_DYNAMIC = URL_ROOT + "register/verifysalt";
    /** 注冊 */
    public static final String REGISTER = URL_ROOT + "register";
    /** 修改密码 */
    public static final String FORGET_PWD = URL_ROOT + "login/forgotten";
    /** 最新揭晓 */
    public static final String NEWESTRECORD = URL_ROOT + "newestrecord/";
    /** 零元购，最新揭晓 */
    public static final String ZERONEWESTRECORD = URL_ROOT + "zerogood/newestrecord/";
    /** 全部商品 */
    public static final String ALLGOODS = URL_ROOT + "goods/list/";
    /** 商品详情 */
    public static final String GOODSDETAILS = URL_ROOT + "goods/info/";
    /** 零元购，商品详情 */
    public static final String ZEROGOODSDETAILS = URL_ROOT + "zerogood/goods/info/";
    /** 搜索 */
    public static final String SERACH = URL_ROOT + "search";
    /** 购买商品提交订单 */
    public static final String GOODSBUY = URL_ROOT + "goods/cart/submit";
    /** 所有参与记录 */
    public static final String NOWBUYRECORD = URL_ROOT + "goods/buyrecord/";
    /** 零元购，所有参与记录 */
    public static final String ZERONOWBUYRECORD = URL_ROOT + "zerogood/goods/buyrecord/";
    /** 往期揭晓 */
    public static final String OLDANNOUNCED = URL_ROOT + "goods/winner/list/";
    /** 零元购，往期揭晓 */
    public static final String ZEROOLDANNOUNCED = URL_ROOT + "zerogood/goods/winner/list/";
    /** 图文详表 */
    public static final String IMAGETEXT = URL_ROOT + "goods/details";
    /** 零元购，图文详表 */
    public static final String ZEROIMAGETEXT = URL_ROOT + "zerogood/goods/details";
    /** 最新揭晓,晒单分享 */
    public static final String OLDSHARE = URL_ROOT + "goods/evaluate/list/";
    /** 零元购，最新揭晓,晒单分享 */
    public static final String ZEROOLDSHARE = URL_ROOT + "zerogood/goods/evaluate/list/";
    /** 晒单分享详情 */
    public static final String ShAREDETAILS = URL_ROOT + "goods/evaluate/info";
    /** 零元购，晒单分享详情 */
    public static final String ZEROShAREDETAILS = URL_ROOT + "zerogood/goods/evaluate/info";
    /** 重置密码 */
    public static final String RESETPASSWORD = URL_ROOT + "user/resetpassword";
    /** 往期中奖记录 */
    public static final String HISTORYRECORD = URL_ROOT + "goods/winner/buyrecord/";
    /** 零元购，往期中奖记录 */
    public static final String ZEROALL = URL_ROOT + "zerogood/goods/winner/buyrecord/";
    /** 个人信息*/
    public static final String USERINFO = URL_ROOT + "user/info";
    /** 个人信息修改*/
    public static final String USERINFOEDIT = URL_ROOT + "user/info/edit";
    /** 进行中，已揭晓，全部：参与记录 */
    public static final String JOINRECORDDOING = URL_ROOT + "user/record/";
    /** 参与记录详情*/
    public static final String JOINDETAILS = URL_ROOT + "user/record/info/";
    /** 零元购，参与记录详情*/
    public static final String ZEROJOINDETAILS = URL_ROOT + "zerouser/user/record/info/";
    /** 参与记录，已揭晓*/
    public static final String ALREADYPUBLIC = URL_ROOT + "user/record/";
    /** 参与记录全部*/
    public static final String JOINRECORDALL = URL_ROOT + "user/record/";
    /** 零元购，参与记录全部*/
    public static final String ZEROJOINRECORDALL = URL_ROOT + "zerouser/user/record/";
    /** 帮助中心*/
    public static final String HELPCENTER = URL_ROOT + "user/help/0";
    /** 帮助详情*/
    public static final String HELPDETAILS = URL_ROOT + "user/help/";
    /** 中奖记录*/
    public static final String WINRECORD = URL_ROOT + "user/winrecord/";
    /** 零元购，中奖记录*/
    public static final String ZEROWINRECORD = URL_ROOT + "zerouser/user/winrecord/";
    /** 购物车*/
    public static final String SHOPPINGCARTS = URL_ROOT + "goods/cart";
    /** 修改电话获取验证码*/
    public static final String RESETPHONE = URL_ROOT + "generatesalt";
    /** 修改电话提交验证码*/
    public static final String COMMIT = URL_ROOT + "user/resetphone";
    /** 添加购物车*/
    public static final String ADDCARTS = URL_ROOT + "goods/cart/add";
    /** 购物车结算*/
    public static final String COMMITGOODS = URL_ROOT + "goods/cart/submit";
    /** 立即购买结算*/
    public static final String TOBUYCOMMITGOODS = URL_ROOT + "goods/buynow";
    /** 零元购，结算*/
    public static final String ZEROTOBUYCOMMITGOODS = URL_ROOT + "zerogood/goods/submit";
    /** 添加购物车数量*/
    public static final String ADDGOODSNUM = URL_ROOT + "goods/addportion";
    /** 晒单分享*/
    public static final String SHARE = URL_ROOT + "user/evaluate";
    /** 零元购，晒单分享*/
    public static final String ZEROSHARE = URL_ROOT + "zerouser/user/evaluate";
    /** 删除购物车商品*/
    public static final String DELETEGOODS = URL_ROOT + "goods/cart/delete";
    /** 揭晓详情*/
    public static final String ANNOUNCE = URL_ROOT + "goods/announceinfo/";

    /** 零元购，揭晓详情*/
    public static final String ZEROANNOUNCE = URL_ROOT + "zerogood/goods/announceinfo/";
    /** 商品是否购买过*/
    public static final String ISONSHOPPING = URL_ROOT + "goods/tobuy";
    /** 充值记录*/
    public static final String RECHARGERECORD = URL_ROOT + "user/recharge/record";
    /** 充值*/
    public static final String RECHARGE = URL_ROOT + "user/recharge";
    /** 获取幸运码*/
    public static final String GETLUCKNUM = URL_ROOT + "goods/cart/solenumbers";
    /** 零元购，获取幸运码*/
    public static final String ZEROGETLUCKNUM = URL_ROOT + "zerogood/goods/cart/solenumbers";
    /** 更新*/
    public static final String UPDATE = URL_ROOT + "apk/update";
    /** 物流查询*/
    public static final String EXPRESS = URL_ROOT + "user/express/";
    /** 零元购，物流查询*/
    public static final String ZEROEXPRESS = URL_ROOT + "zerouser/user/express/";
    /** 获取余额积分*/
    public static final String USERINFODETAIL = URL_ROOT + "user/account";
    /** 日志上传*/
    public static final String SENDCRASH = URL_ROOT + "getlog";
    /** 支付结果返回*/
    public static final String PAYRESULT = URL_ROOT + "iapppay/androidcallback";
    /** 检查爱贝支付订单*/
    public static final String CHECKAIBEI = URL_ROOT + "checkTransactionStatus";
    /** 零元购，检查爱贝支付订单*/
    public static final String ZEROCHECKAIBEI = URL_ROOT + "zerogood/checkTransactionStatus";
}
