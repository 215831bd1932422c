package com.nd.net.netengine;

/**
 * Stand-in for the in-house HTTP engine's callback (not served by any registry): the listeners a
 * NetEngine session reports to, each called on the main thread with the session id.
 */
public class NetCallback {

    OnConnectListener onConnect;
    OnHttpStatusListener onHttpStatus;
    OnRedirectListener onRedirect;
    OnFinishListener onFinish;
    OnProgressListener onProgress;
    OnErrorListener onError;
    OnCancelListener onCancel;
    OnSizeListener onSize;

    public void setOnConnectListener(OnConnectListener listener) {
        onConnect = listener;
    }

    public void setOnHttpStatusListener(OnHttpStatusListener listener) {
        onHttpStatus = listener;
    }

    public void setOnRedirectListener(OnRedirectListener listener) {
        onRedirect = listener;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        onFinish = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        onProgress = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        onCancel = listener;
    }

    public void setOnSizeListener(OnSizeListener listener) {
        onSize = listener;
    }

    /** Status 0 once the server answered; a negative error code when it could not be reached. */
    public interface OnConnectListener {
        void onConnect(int sessionId, int connectStatus);
    }

    /** The server's HTTP status and message; 4xx and 5xx end the session. */
    public interface OnHttpStatusListener {
        void onHttpStatus(int sessionId, int httpStatus, String msg);
    }

    /** The URL the request was redirected to. */
    public interface OnRedirectListener {
        void onRedirect(int sessionId, String url);
    }

    /** The file is complete (error code 0) and saved. */
    public interface OnFinishListener {
        void onFinish(int sessionId, int errorCode);
    }

    /** Progress in thousandths of the expected size. */
    public interface OnProgressListener {
        void onProgress(int sessionId, int progress);
    }

    /** The transfer failed: -7 when the disk is full, -1 otherwise. */
    public interface OnErrorListener {
        void onError(int sessionId, int errorCode, Exception e);
    }

    /** The session stopped after NetEngine.cancel. */
    public interface OnCancelListener {
        void onCancel(int sessionId);
    }

    /** Bytes received so far and the expected total (-1 when the server does not say). */
    public interface OnSizeListener {
        void onSizeChanged(int sessionId, long receivedSize, long expectedFileSize);
    }
}
