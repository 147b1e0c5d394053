// Stand-in for com.alibaba.idst.nui.INativeNuiCallback from Alibaba's NUI speech SDK, which no
// registry serves. NativeNui calls these from its own worker thread.
package com.alibaba.idst.nui;

public interface INativeNuiCallback {

    void onNuiEventCallback(Constants.NuiEvent event, int resultCode, int arg2, KwsResult kwsResult,
                            AsrResult asrResult);

    /**
     * Fills buffer with up to len bytes of 16 kHz mono 16-bit PCM and returns the count read.
     */
    int onNuiNeedAudioData(byte[] buffer, int len);

    void onNuiAudioStateChanged(Constants.AudioState state);

    void onNuiAudioRMSChanged(float val);

    void onNuiVprEventCallback(Constants.NuiVprEvent event);
}
