package com.lansano.wuxi.baida;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
