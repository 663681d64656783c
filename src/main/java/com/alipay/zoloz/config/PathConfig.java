package com.alipay.zoloz.config;

/**
 * Where downloaded animation files would be kept; a file found there takes precedence over the
 * bundled asset of the same name. Nothing downloads them here, so the path is empty.
 */
public class PathConfig {
    private static final PathConfig INSTANCE = new PathConfig();

    public static PathConfig getInstance() {
        return INSTANCE;
    }

    public String getBasePath() {
        return "";
    }
}
