// Stand-in for the ad SDK's ad validity states, each with a message.
package com.qq.e.comm.util;

public enum VideoAdValidity {
    VALID("广告有效"),
    OVERDUE("广告已过期"),
    SHOWED("广告已展示过"),
    NONE_CACHE("广告素材未缓存");

    private final String message;

    VideoAdValidity(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
