// Stand-in for the Pangle (bytedance openadsdk) SDK (not served by any registry): the called members only.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    void setDislikeInteractionCallback(DislikeInteractionCallback callback);

    void showDislikeDialog();

    interface DislikeInteractionCallback {
        void onSelected(int index, String option);

        void onCancel();
    }
}
