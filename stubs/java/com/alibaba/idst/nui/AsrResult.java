// Stand-in for com.alibaba.idst.nui.AsrResult from Alibaba's NUI speech SDK, which no registry
// serves. It only carries the JSON text of a recognition event.
package com.alibaba.idst.nui;

public class AsrResult {
    /**
     * The event as JSON: {"header":{...},"payload":{"result":text,"words":[...]}}.
     */
    public String asrResult;
}
