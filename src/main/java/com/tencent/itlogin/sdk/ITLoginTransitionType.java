/*
 * Names the three page transition styles: none, fade and push.
 */
package com.tencent.itlogin.sdk;

public enum ITLoginTransitionType {
    ITLoginTransitionTypeNone,
    ITLoginTransitionTypeFade,
    ITLoginTransitionTypePush,
}
