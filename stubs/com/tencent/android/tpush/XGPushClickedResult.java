/*
 * Stand-in for the Tencent XG push SDK's XGPushClickedResult: a notification the user opened.
 */
package com.tencent.android.tpush;

/**
 * This stub has no fields or getters, unlike the XG SDK class, which carries the opened message.
 */
public class XGPushClickedResult {
}
