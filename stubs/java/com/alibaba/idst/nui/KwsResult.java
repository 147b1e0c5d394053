// Stand-in for com.alibaba.idst.nui.KwsResult from Alibaba's NUI speech SDK, which no registry
// serves. Keyword spotting is not used, so it carries nothing.
package com.alibaba.idst.nui;

public class KwsResult {
}
