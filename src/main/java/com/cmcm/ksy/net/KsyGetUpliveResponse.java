package com.cmcm.ksy.net;

import com.cmcm.onionlive.net.bean.response.KBaseResponse;

/**
 * Declares no fields of its own; only the base response is read.
 */
public class KsyGetUpliveResponse extends KBaseResponse{

}
