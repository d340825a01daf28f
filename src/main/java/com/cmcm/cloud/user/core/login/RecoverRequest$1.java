package com.cmcm.cloud.user.core.login;

/**
 * Empty package-private class with no fields or methods.
 */
class RecoverRequest$1 {}
