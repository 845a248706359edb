/*
 * Inherits all WeChat callback handling from the library WXEntryActivity unchanged.
 */
package com.selnorio.micro.client.h5game.wxapi;

public class WXEntryActivity extends com.velreren.video.wxapi.WXEntryActivity {

}
