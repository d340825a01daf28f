/*
 * Adds nothing to KsyBannerResponse and reads the same "data" list of banners.
 */
package com.cmcm.ksy.net;

public class KsyGetBannerResponse extends KsyBannerResponse {
}
