package com.cmcm.cloud.user.core.sdk.usermanager;

/**
 * 用户管理接口
 */
public interface IUserManager {
    /**
     * login status.
     */
    enum LoginStatus {
        /**
         * unknown status.
         */
        enum_status_unknown,

        /**
         * user had never login before.
         */
        enum_status_nerver_login,

        /**
         * user login token expired.
         */
        enum_status_token_expired,

        /**
         * user login envirment valid.
         */
        enum_status_token_valid,

        /**
         * user login token valid. but data expired.
         */
        enum_status_data_expired,

        /**
         * user data valid
         */
        enum_status_data_valid
    }
}
