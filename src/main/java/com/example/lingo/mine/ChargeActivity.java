/*
 * Screen where the user picks a charge product, pays for it with Alipay or WeChat Pay, and then
 * has the order confirmed against the server. onCreate loads products from ChargeProducts into a
 * list, preselects the one flagged selected, and wires up the pay buttons. Paying calls a cloud
 * function, pay or wxpay, with the product's price, name and id plus the user id. The Alipay
 * result comes back through mHandler and the WeChat result through onMessageEvent. Both paths end
 * in checkPayStatus, which polls OrderList for the order's payStatus and closes the screen once it
 * is true.
 */
package com.example.lingo.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.example.lingo.BaseActivity;
import com.example.lingo.R;
import com.example.lingo.user.User;
import com.example.lingo.utils.LGEvent;
import com.example.lingo.utils.ProgressDialogUtils;
import com.example.lingo.wxapi.WXPayResponseEvent;
import com.example.lingo.wxapi.WechatUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tapsdk.lc.LCCloud;
import com.tapsdk.lc.LCObject;
import com.tapsdk.lc.LCQuery;
import com.tencent.mm.opensdk.modelpay.PayReq;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargeActivity extends BaseActivity{
    /**
     * The what code of the message posted from the Alipay worker thread, so that mHandler can
     * recognise the payment result.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Number of payStatus retries made so far. It is never reset, so the retry limit in
     * checkPayStatus covers the whole life of this screen, not each order.
     */
    private int checkPayStatusCount = 0;
    /**
     * 0 means Alipay and 1 means WeChat Pay. It starts at 0, so Alipay is used unless the WeChat
     * button was tapped.
     */
    private int selectedPayIndex = 0;
    Button chargeBtn;
    /**
     * The product the pay button charges for. It stays null until a product is chosen, and the pay
     * button refuses to go on while it is null.
     */
    public ChargeProduct selectedProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        // Registration lets this screen receive WXPayResponseEvent in onMessageEvent; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        // 返回
        final ImageButton backButton = findViewById(R.id.toolbar_aboutUs_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ImageView alipay_select = findViewById(R.id.charge_alipay_select);
        final ImageView wxpay_select = findViewById(R.id.charge_wxpay_select);
        // 支付宝支付
        final ImageButton aliPayButton = findViewById(R.id.charge_alipay);
        aliPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two check marks are toggled together, so exactly one payment method shows as
                // chosen.
                alipay_select.setVisibility(View.VISIBLE);
                wxpay_select.setVisibility(View.INVISIBLE);
                selectedPayIndex = 0;
            }
        });
        // 微信支付
        final ImageButton wxPayButton = findViewById(R.id.charge_wxpay);
        wxPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipay_select.setVisibility(View.INVISIBLE);
                wxpay_select.setVisibility(View.VISIBLE);
                selectedPayIndex = 1;
            }
        });


        final RecyclerView recyclerView = findViewById(R.id.charge_product_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);


        LCQuery<LCObject> query = new LCQuery<>("ChargeProducts");
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<LCObject> products) {
                // An empty result leaves the list without an adapter and selectedProduct null, so
                // the pay button only shows the choose-a-package message.
                if(products.isEmpty()){
                    return;
                }
                ArrayList<ChargeProduct> productList = new ArrayList<>();
                int selectedIndex = 0;
                for (LCObject p : products) {
                    String productPrice = p.getString("productPrice");
                    String productName = p.getString("productName");
                    String productId = p.getString("productId");
                    String dayPrice = p.getString("dayPrice");
                    boolean selected = p.getBoolean("selected");
                    String origin = p.getString("origin");
                    ChargeProduct product = new ChargeProduct(productName, productId, productPrice, dayPrice,origin);
                    product.selected = selected;
                    productList.add(product);
                    // If several records are flagged selected, the last one wins: it becomes
                    // selectedProduct, sets the button text and becomes the scroll target. For a
                    // price of 30, the button reads the pay string, a space, 30, a space and the
                    // yuan string.
                    if(selected){
                        // productList is filled one to one in the same order, so this index in
                        // products is also the adapter position.
                        selectedIndex = products.indexOf(p);
                        selectedProduct = product;

                        String payText = getString(R.string.pay) + " " + product.productPrice + " " + getString(R.string.yuan);
                        chargeBtn.setText(payText);
                    }
                }

                final ChargeProductListAdapter adapter = new ChargeProductListAdapter(productList, ChargeActivity.this);
                recyclerView.setAdapter(adapter);
                int finalSelectedIndex = selectedIndex;
                // Posting delays the scroll until the RecyclerView has handled the new adapter, so
                // the preselected product is brought into view.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(finalSelectedIndex);
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onComplete() {

            }
        });

        chargeBtn = findViewById(R.id.charge_btn);
        chargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product check comes first, so a missing choice is reported even to a user
                // who is not logged in.
                if(selectedProduct == null){
                    Toast.makeText(ChargeActivity.this, getString(R.string.choose_a_package), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Payment continues only when checkAndLogin returns true.
                if(!User.checkAndLogin(ChargeActivity.this)) return;


                if(selectedPayIndex == 0){
                    alipay();
                }else{
                    wxpay();
                }

            }
        });




    }

    @Override
    public void  onDestroy(){
        super.onDestroy();
        // Matches the register call in onCreate, so events stop reaching this screen once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
    /**
     * Runs on the main thread because it may show a dialog. A successful WeChat result starts
     * order polling with its order id; a failed one shows the reason and logs it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WXPayResponseEvent response) {
        if(response.result){
            checkPayStatus(response.orderId);
        }else{
            showAlert(this, getString(R.string.payment_failed) + ":" + response.reason);
            LGEvent.addAction("wx result fail", response.reason);
        }
    }


    private void alipay(){
        LGEvent.addAction("charge_alipay_pay",null);
        httpRequestPay();
    }
    /**
     * Created as a field while the activity is built on the main thread, so the result posted from
     * the Alipay worker thread is handled on the main thread, where dialogs and toasts can be
     * shown.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == SDK_PAY_FLAG){
                PayResult payResult = new PayResult((Map<String,String>)msg.obj);
                String payResultDetail = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                LGEvent.addAction("ali payResult:" + payResult.getMemo() ,null);
                if (TextUtils.equals(resultStatus, "9000")){
                    // 这里解析orderid

                    Map<String,Object> gsonResult;
                    // On success the result string is JSON. The order number is read from
                    // out_trade_no inside alipay_trade_app_pay_response and passed on for polling.
                    Gson gson = new Gson();
                    Type type = new TypeToken<Map<String,Object>>(){}.getType();
                    gsonResult = gson.fromJson(payResultDetail,type);
                    Map<String,Object> jsonObject = (Map<String, Object>) gsonResult.get("alipay_trade_app_pay_response");
                    String out_trade_no = (String) jsonObject.get("out_trade_no");


                    checkPayStatus(out_trade_no);
                }else{
                    // On any status other than success, the SDK's memo text is shown after the
                    // failure message.
                    showAlert(ChargeActivity.this,  getString(R.string.payment_failed) + ":" + payResult.getMemo());
                }
            }
        }
    };

    private void httpRequestPay() {

        Map<String, Object> params = new HashMap<String, Object>();


        // selectedProduct is non-null here, because the pay button checks it before calling alipay
        // or wxpay.
        params.put("total_amount", selectedProduct.productPrice);
        params.put("subject", selectedProduct.productName);
        params.put("productId", selectedProduct.productId);
        params.put("userId", User.getInstance().userId);

        // The dialog is hidden in both onNext and onError, so it does not stay up after the cloud
        // call ends.
        ProgressDialogUtils.showProgressDialog(this,"");
        LCCloud.callFunctionInBackground("pay", params).subscribe(new Observer<Object>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(Object object) {
                // The cloud function's reply, turned into a string, is the order info handed to
                // the Alipay SDK.
                final String orderInfo = object.toString();
                // payV2 blocks while the Alipay payment runs, so it is run on its own thread and
                // its result map is passed back through mHandler tagged with SDK_PAY_FLAG.
                Runnable payRunnable = () -> {
                    PayTask alipay = new PayTask(ChargeActivity.this);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
                // The progress dialog is hidden as soon as the worker thread starts, not when
                // payment ends.
                ProgressDialogUtils.hideProgressDialog();
            }

            public void onError(Throwable throwable) {
                Toast.makeText(ChargeActivity.this, throwable.toString(), Toast.LENGTH_SHORT).show();
                ProgressDialogUtils.hideProgressDialog();
            }

            public void onComplete() {}
        });
    }




    private void wxpay(){
        LGEvent.addAction("charge_wxpay_pay",null);
        httpRequestWXPay();
    }

    private void httpRequestWXPay() {

        Map<String, Object> params = new HashMap<String, Object>();


        params.put("total_amount", selectedProduct.productPrice);
        params.put("description", selectedProduct.productName);
        params.put("productId", selectedProduct.productId);
        params.put("userId", User.getInstance().userId);

        ProgressDialogUtils.showProgressDialog(this,"");
        LCCloud.callFunctionInBackground("wxpay", params).subscribe(new Observer<Object>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(Object object) {

                // The reply is cast to a map holding the fields that WeChat needs to start the
                // payment.
                HashMap<String,String> payinfo = (HashMap<String, String>) object;

                PayReq request = new PayReq();
                // The app id is fixed in code; every other field comes from the server reply.
                request.appId = "YOUR_WECHAT_APP_ID";
                request.partnerId = payinfo.get("partnerid");
                request.prepayId = payinfo.get("prepayid");
                request.packageValue = payinfo.get("package");
                request.nonceStr = payinfo.get("noncestr");
                request.timeStamp = payinfo.get("timestamp");
                request.sign = payinfo.get("sign");

                // The WeChat SDK returns extData with its pay response, so the order number can
                // travel back with the result.
                request.extData = payinfo.get("out_order_no");
                // The outcome does not come back to this observer; this screen reacts to it in
                // onMessageEvent.
                WechatUtil.iwxapi.sendReq(request);
                ProgressDialogUtils.hideProgressDialog();
            }

            public void onError(Throwable throwable) {
                Toast.makeText(ChargeActivity.this, throwable.toString(), Toast.LENGTH_SHORT).show();
                ProgressDialogUtils.hideProgressDialog();
            }

            public void onComplete() {}
        });
    }

    /**
     * Convenience overload for an alert with no dismiss listener.
     */
    private static void showAlert(Context ctx, String info) {
        showAlert(ctx, info, null);
    }

    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(ctx)
                .setMessage(info)
                .setPositiveButton(ctx.getString(R.string.ok), null)
                .setOnDismissListener(onDismiss)
                .show();
    }


    /**
     * Polls the OrderList record whose orderId matches the order number until payStatus is true or
     * the retry limit is reached. Trace: while payStatus stays false, counts 0, 1, 2 and 3 each
     * schedule another query 2 seconds later. That is at most 5 queries over about 8 seconds
     * before the manual-refresh message appears.
     */
    private void checkPayStatus(String out_trade_no){
        // A null order number, for example when out_trade_no was absent, ends the check without
        // any message.
        if (out_trade_no == null){
            return;
        }
        LCQuery<LCObject> query = new LCQuery<>("OrderList");
        query.whereEqualTo("orderId",out_trade_no);

        query.getFirstInBackground().subscribe(new Observer<LCObject>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LCObject lcObject) {
                // A missing record, like a query error below, ends polling with no message to the
                // user.
                if(lcObject != null){
                    if (lcObject.getBoolean("payStatus")){
                        // On success the screen closes and the user info is fetched again.
                        finish();
                        User.getInstance().fetchUserInfo();
                        Toast.makeText(ChargeActivity.this, getString(R.string.payment_successful) + "！", Toast.LENGTH_SHORT).show();
                    }else{
                        if(checkPayStatusCount < 4){
                            Toast.makeText(ChargeActivity.this, getString(R.string.querying_please_wait), Toast.LENGTH_SHORT).show();
                            checkPayStatusCount = checkPayStatusCount + 1;
                            // The wait runs on a new thread so that the sleep does not block the
                            // main thread; the next query is then started from that thread.
                            new Thread(() -> {
                                try {
                                    Thread.sleep(2000);
                                    checkPayStatus(out_trade_no);
                                } catch (InterruptedException e) {
                                    // Restores the interrupt flag; polling stops because no
                                    // further query is made.
                                    Thread.currentThread().interrupt();
                                }
                            }).start();
                        }else{
                            Toast.makeText(ChargeActivity.this, getString(R.string.manually_refresh_later), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onComplete() {

            }

        });

    }




}
