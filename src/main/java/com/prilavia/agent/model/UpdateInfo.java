/*
 * Carries an integer versionCode together with a download URL and tips text.
 */
package com.prilavia.agent.model;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class UpdateInfo implements Serializable {

    public int versionCode;
    public String downloadUrl;

    public String tips;

}
