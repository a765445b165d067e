/*
 * Holds permission name strings as constants in a nested class so code can refer to them by field
 * name.
 */
package com.dorvator.pipidaoSimple;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.hyphenate.chatuidemo.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE="com.hyphenate.chatuidemo.permission.MIPUSH_RECEIVE";
        public static final String pipidaoSimple="getui.permission.GetuiService.com.ssy.pipidaoSimple";
    }
}
