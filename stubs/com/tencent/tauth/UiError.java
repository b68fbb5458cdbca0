/*
 * Stand-in for the Tencent QQ open SDK's error value com.tencent.tauth.UiError (the stand-in
 * never fails, so none is made).
 */
package com.tencent.tauth;

public class UiError {
}
