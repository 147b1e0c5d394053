/*
 * Holds one cached meeting join URL together with its app key and task id.
 */
package com.example.lingo.main.tingwu;

public class TingwuKeyUrlItem {
    public String appKey;
    public String meetingUrl;
    public  String taskId;

    public TingwuKeyUrlItem(String appKey, String meetingUrl,String taskId) {
        this.appKey = appKey;
        this.meetingUrl = meetingUrl;
        this.taskId = taskId;
    }
}
