/*
 * Callbacks for a news message, a redirect-and-close, an error and a plain close.
 */
package com.common.android.newsblast;

public interface NewsBlastListener {
    public void onMessage(NewsBean newsObject);
    public void onRedirectAndClose();
    public void onError(ErrorCode error);
    public void onClose();
}
