package com.cmcm.cloud.user.core.sdk.usermanager;

/**
 * login status.
 */
public enum IUserManager$LoginStatus {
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
