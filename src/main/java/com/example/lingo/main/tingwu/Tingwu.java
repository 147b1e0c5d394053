/*
 * Requests a meeting join URL from the cloud function tingwuCreateUrl for a known app key and
 * keeps each result in a shared static list. getMeetingJoinUrl calls its callback with no
 * arguments whether the request succeeded, failed or was skipped. The caller then reads the URL
 * back with meetingUrlWithAppKey, which gives an empty string if nothing was cached.
 * deleteMeetingUrlWithAppKey drops an entry so that a later lookup misses it.
 */
package com.example.lingo.main.tingwu;

import com.example.lingo.user.User;
import com.tapsdk.lc.LCCloud;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Tingwu {
    /**
     * Entries are appended once per successful request and never replaced, so the same app key can
     * appear more than once; lookups return the earliest match.
     */
    public static ArrayList<TingwuKeyUrlItem> meetingUrlCache = new ArrayList<TingwuKeyUrlItem>();
    /**
     * Paired by position with tingwuSourceLanguages: the key at index i is sent with the language
     * code at index i, so both arrays must keep the same length and order. For example, the second
     * key is sent with cn.
     */
    private static final String[] tingwuAppkeys = new String[]{"YOUR_TINGWU_APPKEY_1","YOUR_TINGWU_APPKEY_2","YOUR_TINGWU_APPKEY_3","YOUR_TINGWU_APPKEY_4","YOUR_TINGWU_APPKEY_5","YOUR_TINGWU_APPKEY_6"};
    private static final String[] tingwuSourceLanguages = new String[]{"fspk","cn","en","yue","ja","ko"};
    public static void getMeetingJoinUrl(String appKey, TingwuCreateUrlCallback callback){
        // Null or unknown keys skip the network call but still fire the callback, so the caller is
        // told the request is over.
        if(appKey == null || !isTingWu(appKey)){
            callback.onUrl();
            return;
        }
        // indexOf cannot return -1 here, because isTingWu has already confirmed the key is in the
        // array.
        String sourceLanguage = tingwuSourceLanguages[Arrays.asList(tingwuAppkeys).indexOf(appKey)];
        Map<String, Object> params = new HashMap<>();
        params.put("sourceLanguage",sourceLanguage);
        // The user id is sent only when one is set; otherwise the cloud function receives just the
        // language.
        if(User.getInstance().userId != null){
            params.put("userId",User.getInstance().userId);
        }
        LCCloud.callFunctionInBackground("tingwuCreateUrl",params).subscribe(new Observer<Object>() {
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Object object) {
                Map<String,Object> result = (Map<String, Object>) object;
                Map<String,Object> data = (Map<String, Object>) result.get("data");
                String meetingJoinUrl = (String) data.get("meetingJoinUrl");
                String taskId = (String) data.get("taskId");
                // A null or empty URL is not cached, but the callback still runs, so the caller's
                // lookup then returns an empty string.
                if(meetingJoinUrl != null && !meetingJoinUrl.isEmpty()){
                    TingwuKeyUrlItem item = new TingwuKeyUrlItem(appKey,meetingJoinUrl,taskId);
                    meetingUrlCache.add(item);
                }
                callback.onUrl();
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure nothing is cached, and the callback is called exactly as on success.
                callback.onUrl();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public static  Boolean isTingWu(String appKey){
        if(Arrays.asList(tingwuAppkeys).contains(appKey)){
            return true;
        }
        return false;
    }

    /**
     * Linear scan that returns the first matching entry's URL, or an empty string when the key has
     * no entry.
     */
    public static String meetingUrlWithAppKey(String appKey){
        for(TingwuKeyUrlItem item: meetingUrlCache){
            if(Objects.equals(item.appKey,appKey)){
                return item.meetingUrl;
            }
        }
        return "";
    }

    /**
     * The loop keeps the last match, so when a key has duplicate entries each call removes only
     * one of them. Removing after the loop avoids changing the list while it is being iterated.
     */
    public static void deleteMeetingUrlWithAppKey(String appKey){
        TingwuKeyUrlItem deleteItem = null;
        for(TingwuKeyUrlItem item: meetingUrlCache){
            if(Objects.equals(item.appKey,appKey)){
                deleteItem = item;
            }
        }
        if(deleteItem != null) {
            meetingUrlCache.remove(deleteItem);
        }
    }
}
