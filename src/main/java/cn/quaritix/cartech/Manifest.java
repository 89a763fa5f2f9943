/*
 * Exposes one custom permission name as a nested string constant.
 */
package cn.quaritix.cartech;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="cn.cxtimes.qcjs.permission.JPUSH_MESSAGE";
    }
}
