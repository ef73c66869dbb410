/*
 * Defines the custom push-message permission name as a string constant.
 */
package cn.prilatec.kuxi;

/***
 * 权限
 */
public final class Manifest {

    public final static class permission {
        public static final java.lang.String JPUSH_MESSAGE="cn.prilatec.kuxi.permission.JPUSH_MESSAGE";
    }
}
