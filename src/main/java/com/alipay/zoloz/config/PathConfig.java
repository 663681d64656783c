package com.alipay.zoloz.config;

/**
 * Where downloaded animation files are kept. A file found there takes precedence over the bundled
 * asset of the same name.
 */
public class PathConfig {
    private static final PathConfig INSTANCE = new PathConfig();

    private String basePath = "";

    public static PathConfig getInstance() {
        return INSTANCE;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }
}
