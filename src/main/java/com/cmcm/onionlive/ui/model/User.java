/*
 * Serializable user profile; gender defaults to 0 until a search fills it.
 */
package com.cmcm.onionlive.ui.model;

import java.io.Serializable;

public class User implements Serializable {
    public String id;
    public String name;
    public int gender = 0;
    public String avatar;
    public String accountId;
    public String url;
}
