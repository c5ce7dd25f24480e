/*
 * Holds the five string fields of an upload policy (endpoint, access key id, policy, signature,
 * object key) with plain getters and setters and no checks, so any field may stay null. The
 * @JsonKey annotations give ossAccessKeyId and signature capitalized key names, while the other
 * three use their field names.
 */
package com.galravex.apm.bean;

import com.mitenia.annotation.JsonKey;

public class AlyPolicy {

    private String endpoint;
    @JsonKey("OSSAccessKeyId")
    private String ossAccessKeyId;
    private String policy;
    @JsonKey("Signature")
    private String signature;
    private String key;

    public String getEndpoint() {
        return endpoint;
    }

    public String getKey() {
        return key;
    }

    public String getOssAccessKeyId() {
        return ossAccessKeyId;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOssAccessKeyId(String ossAccessKeyId) {
        this.ossAccessKeyId = ossAccessKeyId;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        // Prints all five values, the signature included, under the label Policy rather than the
        // class name. Null fields print as null inside the quotes.
        return "Policy{" +
                "endpoint='" + endpoint + '\'' +
                ", ossAccessKeyId='" + ossAccessKeyId + '\'' +
                ", policy='" + policy + '\'' +
                ", signature='" + signature + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
