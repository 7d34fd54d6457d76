package com.tencent.tauth;

/**
 * Stand-in for the QQ share SDK's IUiListener: the three outcomes of a share.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
