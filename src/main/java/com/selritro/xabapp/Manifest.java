/*
 * Holds custom permission names as string constants in a nested permission class, so code can
 * refer to them by field instead of writing the literals.
 */
package com.selritro.xabapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.selritro.xabapp.permission.C2D_MESSAGE";
        public static final String MESSAGE="com.selritro.xabapp.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE="com.selritro.xabapp.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG="com.selritro.xabapp.permission.PROCESS_PUSH_MSG";
        public static final String xabapp="getui.permission.GetuiService.com.selritro.xabapp";

    }
}
