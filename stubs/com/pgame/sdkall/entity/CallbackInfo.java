// Stand-in for the channel SDK's sign-in result (served nowhere).
package com.pgame.sdkall.entity;

public class CallbackInfo {
    public String userId;
    public String platformUserId;
    public String platfromId;
    public long timestamp;
    public String sign;
}
