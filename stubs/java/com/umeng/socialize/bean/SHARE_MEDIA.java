/*
 * Stand-in for the Umeng share SDK (not served; a sign-in and share service): the platforms the app
 * shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE, SINA
}
