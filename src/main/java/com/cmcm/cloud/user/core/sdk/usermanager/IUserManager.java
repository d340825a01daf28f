package com.cmcm.cloud.user.core.sdk.usermanager;

/**
 * 用户管理接口
 */
public interface IUserManager {

}
