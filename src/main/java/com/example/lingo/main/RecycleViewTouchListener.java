/*
 * Watches touches on the chat RecyclerView. It sets MainActivity's rc_is_touching while a finger
 * is down, and loads older chat items when a scroll gesture is near the top. A load runs on a
 * worker thread, fetches from ChatItemDatabase, and inserts the items at the front of the
 * adapter's list on the UI thread. isLoading blocks a second load until the fetch returns nothing,
 * or until 0.5 s after an insert. The context must be a MainActivity, and the RecyclerView must
 * use a LinearLayoutManager and a ChatListAdapter.
 */
package com.example.lingo.main;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecycleViewTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private MainActivity context;
    /**
     * Volatile because worker threads clear it while the UI thread reads it.
     */
    private volatile boolean isLoading = false;
    private RecyclerView recyclerView;

    public RecycleViewTouchListener(Context context, final RecyclerView recyclerView){
        this.context=(MainActivity) context;
        this.recyclerView = recyclerView;
        gestureDetector=new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX ，distanceY为滑动的距离。
                // 向右滑为负值 e1.getX()-e2.getX()；向左滑为正值 e1.getX()-e2.getX()；
                // 向上滑为正值 e1.getY()–e2.getY()；向下滑为负值 e1.getY()–e2.getY()
                Log.d("RecycleViewTouchListener", "onScroll" + e1.getAction() + e2.getAction());

                boolean result = super.onScroll(e1, e2, distanceX, distanceY);

                // 获取顶部可见条目的位置
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Each scroll event checks this position, so loading can start again while the
                // user keeps scrolling near the top.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                Log.d("RecycleViewTouchListener", String.valueOf(firstVisibleItemPosition));
                // 如果顶部条目位置不大于1，加载更多数据
                if (firstVisibleItemPosition <= 1) {
                    loadMoreData();
                }
                return result;
            }

        });
    }
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Gestures reach the detector here and through onTouchEvent. Returning false leaves
        // scrolling to the RecyclerView.
        gestureDetector.onTouchEvent(e);
        if(e.getAction()== MotionEvent.ACTION_DOWN){
            context.rc_is_touching =true;
        }else if(e.getAction()==MotionEvent.ACTION_UP){
            context.rc_is_touching =false;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    // 加载更多数据
    private void loadMoreData() {
        // The check and the set both run on the UI thread, so two scroll events cannot both start
        // a load.
        if (isLoading) return;
        isLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 在这里添加新数据到列表
                ChatListAdapter adapter = (ChatListAdapter) recyclerView.getAdapter();
                ChatItemDatabase chatItemDatabase = ChatItemDatabase.getInstance(context.getApplicationContext());
                // The count of items already shown is passed, including header rows.
                List<ChatItem> newData = chatItemDatabase.fetchRecentData(adapter.getItemCount());
                if(!newData.isEmpty()) {
                    List<ChatItem> fixedData = new ArrayList<ChatItem>();
                    // 反转新数据的顺序
                    for (ChatItem item : newData) {
                        // Adding each item at index 0 reverses the order returned by the fetch.
                        fixedData.add(0, item);
                    }
                    // The list change and notify are posted so that they run on the UI thread.
                    recyclerView.post(new Runnable(){
                        @Override
                        public void run() {
                            adapter.mDatas.addAll(0, fixedData); // 逆序插入确保顺序时间
                            adapter.notifyItemRangeInserted(0, fixedData.size());
                            new Thread(() -> {
                                try {
                                    Thread.sleep(500); // 防止同时请求多次，等待0.5秒后才允许再次加载
                                    isLoading = false;
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                            }).start();
                        }
                    });
                }else{
                    // An empty result clears the flag at once, so the next scroll tries again.
                    isLoading = false;
                }
            }
        }).start();
    }
}
