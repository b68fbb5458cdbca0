/*
 * Stand-in for the Tencent QQ open SDK's error value com.tencent.tauth.UiError: an error value
 * with no details.
 */
package com.tencent.tauth;

public class UiError {
}
