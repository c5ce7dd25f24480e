/*
 * Carries a temporary credential set plus the project, log store and endpoint it applies to, as
 * public mutable fields with no accessors or checks. Five fields map to differently spelled keys
 * through @JsonKey, while project and endpoint keep their own names.
 */
package com.galravex.apm.bean;

import com.mitenia.annotation.JsonKey;

public class StsToken {

    @JsonKey("SecurityToken")
    public String securityToken;
    @JsonKey("AccessKeyId")
    public String accessKeyId;
    @JsonKey("AccessKeySecret")
    public String accessKeySecret;
    @JsonKey("Expiration")
    public String expiration;
    public String project;
    @JsonKey("logstore")
    public String logStore;
    public String endpoint;

    @Override
    public String toString() {
        // Includes every field verbatim, accessKeySecret and securityToken too.
        return "StsToken{" +
                "securityToken='" + securityToken + '\'' +
                ", accessKeyId='" + accessKeyId + '\'' +
                ", accessKeySecret='" + accessKeySecret + '\'' +
                ", expiration='" + expiration + '\'' +
                ", project='" + project + '\'' +
                ", logStore='" + logStore + '\'' +
                ", endpoint='" + endpoint + '\'' +
                '}';
    }
}
