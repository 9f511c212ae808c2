package com.bd;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.bd.permission.MIPUSH_RECEIVE";
    }
}
