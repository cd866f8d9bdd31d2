package com.example.commonbuss;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission name string generated from the manifest's declared permission.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.example.commonbuss.permission.JPUSH_MESSAGE";
    }
}
