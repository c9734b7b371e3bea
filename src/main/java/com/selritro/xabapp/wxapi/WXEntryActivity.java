/*
 * Empty WeChat callback activity whose handling all comes from the inherited DCloud base class.
 */
package com.selritro.xabapp.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * The WeChat SDK locates this class by its name under the app package's wxapi subpackage.
 */
public class WXEntryActivity extends AbsWXCallbackActivity {}
