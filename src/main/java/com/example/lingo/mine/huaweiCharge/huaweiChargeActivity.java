/*
 * Runs a top-up screen that lists products from a cloud "ChargeProducts" query and pays for the
 * chosen one through the IAP client. A tap on the pay button asks the "huaweiPay" cloud function
 * for an order string, checks that IAP is usable, creates a purchase intent with that string and
 * launches it. The purchase result comes back through onActivityResult. A paid purchase goes to
 * deliverProduct, which verifies its signature, asks the "huaweiPayNotify" cloud function to
 * credit the order, then consumes it. At startup, owned purchases are queried and run through the
 * same delivery path. The list adapter writes selectedProduct and chargeBtn directly when a row is
 * tapped.
 */
package com.example.lingo.mine.huaweiCharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lingo.BaseActivity;
import com.example.lingo.R;
import com.example.lingo.mine.ChargeProduct;
import com.example.lingo.mine.huaweiCharge.common.CipherUtil;
import com.example.lingo.mine.huaweiCharge.common.Constants;
import com.example.lingo.mine.huaweiCharge.common.ExceptionHandle;
import com.example.lingo.mine.huaweiCharge.common.IapApiCallback;
import com.example.lingo.mine.huaweiCharge.common.IapRequestHelper;
import com.example.lingo.user.User;
import com.example.lingo.utils.LGEvent;
import com.example.lingo.utils.ProgressDialogUtils;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;
import com.tapsdk.lc.LCCloud;
import com.tapsdk.lc.LCObject;
import com.tapsdk.lc.LCQuery;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class huaweiChargeActivity extends BaseActivity {
    private static final int SDK_PAY_FLAG = 1;
    private int checkPayStatusCount = 0;
    private String TAG = "huaweiChargeActivity";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huawei_charge);
        LGEvent.addAction("huawei_charge_show", null);
        // mClient must exist before queryPurchases runs, because that method reads it. The null
        // token starts the owned-purchase scan at its first page, so anything bought but not yet
        // delivered is picked up when the screen opens.
        mClient = Iap.getIapClient(this);
        queryPurchases(null);

        ImageButton backBtn = findViewById(R.id.toolbar_aboutUs_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.charge_product_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        LCQuery<LCObject> query = new LCQuery<>("ChargeProducts");
        // The query runs in the background and builds one ChargeProduct per object from its string
        // fields. The pay button label is set from whichever object carries the selected flag.
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            public void onSubscribe(Disposable disposable) {
            }
            public void onNext(List<LCObject> products) {
                // 查询成功
                if (products.isEmpty()) {
                    // With no products, no adapter is set and selectedProduct stays null, so the
                    // pay button only shows the "choose a plan" toast.
                    return;
                }
                ArrayList<ChargeProduct> arrayList = new ArrayList<>();
                int selectedIndex = 0;
                for (LCObject item:products) {
                    String price = item.getString("productPrice");
                    String productTitle = item.getString("productName");
                    String productId = item.getString("productId");
                    String dayPrice = item.getString("dayPrice");
                    boolean selected = item.getBoolean("selected");
                    String origin = item.getString("origin");
                    ChargeProduct chargeProduct = new ChargeProduct(productTitle, productId, price, dayPrice, origin);
                    chargeProduct.selected = selected;
                    arrayList.add(chargeProduct);
                    // If several objects are flagged, the last one wins both selectedProduct and
                    // the scroll target. Because arrayList mirrors products one to one, the index
                    // taken from products is also the adapter position.
                    if (selected) {
                        selectedProduct = chargeProduct;
                        selectedIndex = products.indexOf(item);
                        String priceText = getString(R.string.pay) + " " + chargeProduct.productPrice + " " + getString(R.string.yuan);
                        chargeBtn.setText(priceText);
                    }
                }
                huaweiChargeProductListAdapter adapter = new huaweiChargeProductListAdapter(arrayList, huaweiChargeActivity.this);
                recyclerView.setAdapter(adapter);
                int finalSelectedIndex = selectedIndex;
                // Scrolling is posted so it runs after the list has laid out with the new adapter;
                // calling it straight away could act on an empty layout.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(finalSelectedIndex);
                    }
                });
            }
            public void onError(Throwable throwable) {
            }
            public void onComplete() {
            }
        });

        chargeBtn = findViewById(R.id.charge_btn);
        chargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: a product must be chosen, then the user must be logged
                // in (checkAndLogin returns false otherwise). Only then are the analytics event
                // and the order request sent.
                if (selectedProduct == null) {
                    Toast.makeText(huaweiChargeActivity.this, "请选择套餐", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (! User.checkAndLogin(huaweiChargeActivity.this)) {
                    // 没登录
                    return;
                }
                LGEvent.addAction("huawei_charge_pay", null);
                httpRequestPay();
            }
        });
    }

    private IapClient mClient;
    Button chargeBtn;
    public ChargeProduct selectedProduct;
    /**
     * Sends the selected product's price, name and id together with the user id to the cloud
     * function. The string form of its result is taken as the order id. The progress dialog shown
     * here is hidden in one of two places: on a cloud error, or when queryIsReady's environment
     * check finishes either way.
     */
    private void httpRequestPay() {
        Map<String, Object> params = new HashMap<>();
        params.put("total_amount", selectedProduct.productPrice);
        params.put("subject", selectedProduct.productName);
        params.put("productId", selectedProduct.productId);
        params.put("userId", User.getInstance().userId);
        ProgressDialogUtils.showProgressDialog(this, "");
        LCCloud.callFunctionInBackground("huaweiPay", params).subscribe(new Observer<Object>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onError(Throwable throwable) {
                Toast.makeText(huaweiChargeActivity.this, throwable.toString(), Toast.LENGTH_SHORT).show();
                ProgressDialogUtils.hideProgressDialog();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object o) {
                String orderInfo = o.toString();
                queryIsReady(orderInfo);
            }
        });
    }

    /**
     * Before buying, checks whether IAP can be used. On success, buy is called with the current
     * selectedProduct and the order id. On failure with a not-logged-in status that has a
     * resolution, the system sign-in flow is started. Other IapApiException codes and non-IAP
     * exceptions go to ExceptionHandle. A not-logged-in status without a resolution is only
     * logged.
     */
    private void queryIsReady(String thisOrderId){
        IapRequestHelper.isEnvReady(Iap.getIapClient(this), new IapApiCallback<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult isEnvReadyResult) {
                // 服务可用
                ProgressDialogUtils.hideProgressDialog();
                buy(selectedProduct.productId, thisOrderId);
            }

            @Override
            public void onFail(Exception e) {
                ProgressDialogUtils.hideProgressDialog();
                Log.e(TAG, "isEnvReady fail, " + e.getMessage());
                if (e instanceof IapApiException) {
                    IapApiException exception = (IapApiException) e;
                    Status status = exception.getStatus();

                    // 服务不可用处理
                    if (status.getStatusCode() == ExceptionHandle.ORDER_HWID_NOT_LOGIN) {
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(huaweiChargeActivity.this, 6666);
                            } catch (IntentSender.SendIntentException exp) {
                                ExceptionHandle.handle(huaweiChargeActivity.this, exp);
                            }
                        }
                    } else if (status.getStatusCode() == ExceptionHandle.ORDER_ACCOUNT_AREA_NOT_SUPPORTED) {
                        // 所在的Region暂不支持IAP
                        ExceptionHandle.handle(huaweiChargeActivity.this, e);
                    } else {
                        ExceptionHandle.handle(huaweiChargeActivity.this, e);
                    }
                }else{
                    ExceptionHandle.handle(huaweiChargeActivity.this, e);
                }
            }
        });
    }

    private void buy(String productId, String thisOrderId) {
        // The 0 is the same type argument used for obtainOwnedPurchases. On success, the returned
        // status launches the payment screen under REQ_CODE_BUY, so the outcome arrives in
        // onActivityResult.
        IapRequestHelper.createPurchaseIntent(mClient, productId, thisOrderId, 0, new IapApiCallback<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                if (result == null) {
                    Log.d(TAG, "result is null");
                    return;
                }
                Status status = result.getStatus();
                if (status == null) {
                    Log.d(TAG, "status is null");
                    return;
                }
                IapRequestHelper.startResolutionForResult(huaweiChargeActivity.this, status, Constants.REQ_CODE_BUY);
            }

            @Override
            public void onFail(Exception e) {
                // ExceptionHandle.handle returns a code, and 0 is treated as nothing further to
                // do. For 60051, the owned purchases are fetched again so an existing purchase
                // goes through deliverProduct, the same way onActivityResult treats that code.
                int returnCode = ExceptionHandle.handle(huaweiChargeActivity.this, e);
                if (returnCode != 0) {
                    Log.i(TAG, "createPurchaseIntent, returnCode: " + returnCode);
                    if (returnCode == 60051) {
                        queryPurchases(null);
                    }
                }
            }
        });
    }

    /**
     * Walks the owned purchases one page at a time. Each page's data strings and signatures are
     * paired by index and delivered. A non-empty continuation token then requests the next page by
     * recursion, and the walk stops when the token is empty or null.
     */
    private void queryPurchases(final String continuationToken){
        IapRequestHelper.obtainOwnedPurchases(mClient, 0, continuationToken, new IapApiCallback<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result == null) {
                    Log.e(TAG, "obtainOwnedPurchases result is null");
                    return;
                }
                Log.i(TAG, "obtainOwnedPurchases, success");
                if (result.getInAppPurchaseDataList() != null) {
                    // 查询历史数据
                    List<String> purchaseDataStrList = result.getInAppPurchaseDataList();
                    List<String> signatures = result.getInAppSignature();

                    for (int i = 0; i < purchaseDataStrList.size(); ++i) {
                        String innerPurchaseDataStr = purchaseDataStrList.get(i);
                        String signature = signatures.get(i);
                        deliverProduct(innerPurchaseDataStr, signature);
                    }
                }
                if (!TextUtils.isEmpty(result.getContinuationToken())) {
                    queryPurchases(result.getContinuationToken());
                }
            }

            @Override
            public void onFail(Exception e) {
                Log.e(TAG, "obtainOwnedPurchases, type=" + 0 + ", " + e.getMessage());
                ExceptionHandle.handle(huaweiChargeActivity.this, e);
            }
        });
    }

    /**
     * Data whose signature does not match the public key is stopped here with a toast, before it
     * is parsed. Orders whose purchase state is anything other than 0 are skipped. For the rest,
     * the developer payload is sent as orderId to the notify cloud function. Malformed JSON is
     * only logged.
     */
    private void deliverProduct(final String inAppPurchaseDataStr, final String inAppPurchaseDataSignature) {
        boolean doCheck = CipherUtil.doCheck(inAppPurchaseDataStr, inAppPurchaseDataSignature, CipherUtil.getPublicKey());
        if (!doCheck) {
            Log.e(TAG, "delivery:" + getString(R.string.verify_signature_fail));
            Toast.makeText(this, getString(R.string.verify_signature_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        // 验签通过则进行后续逻辑操作
        try {
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(inAppPurchaseDataStr);
            // 只处理支付状态为 0 的订单
            if (inAppPurchaseData.getPurchaseState() != 0) {
                return;
            }

            String purchaseToken = inAppPurchaseData.getPurchaseToken();
            String productId = inAppPurchaseData.getProductId();
            String developerPayload = inAppPurchaseData.getDeveloperPayload();

            Map<String, Object> params = new HashMap<>();
            params.put("orderId", developerPayload);
            LCCloud.callFunctionInBackground("huaweiPayNotify", params).subscribe(new Observer<Object>() {
                @Override
                public void onSubscribe(Disposable d) { }

                @Override
                public void onNext(Object o) {
                    // The purchase is consumed whenever the cloud function returns a result, empty
                    // or not. On onError it is not consumed, so it stays owned and the next
                    // queryPurchases finds it again and delivery can be retried.
                    IapRequestHelper.consumeOwnedPurchase(mClient, purchaseToken);
                    String strReason = o.toString();
                    // An empty result string means the credit succeeded. A non-empty one is a
                    // reason text, shown with a "refresh manually later" suffix, and the screen
                    // closes at once.
                    if (strReason.isEmpty()) {
                        Log.i(TAG,productId + "delivery success");
                        showAlert(huaweiChargeActivity.this, "充值成功", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Closing and refreshing user info wait until the success dialog
                                // is dismissed, so the user sees the confirmation first.
                                finish();
                                User.getInstance().fetchUserInfo();
                            }
                        });

                    } else {
                        Log.i(TAG,productId + strReason + "，请稍后手动刷新");
                        Toast.makeText(huaweiChargeActivity.this, strReason + "，请稍后手动刷新", Toast.LENGTH_SHORT).show();
                        finish();
                        User.getInstance().fetchUserInfo();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(huaweiChargeActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() { }
            });
        } catch (JSONException e) {
            Log.e(TAG, "delivery:" + e.getMessage());
        }
    }

    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener listener) {
        // The OK button has no listener of its own, so tapping it simply dismisses the dialog.
        // That dismissal, like a back press, fires the dismiss listener.
        new AlertDialog.Builder(ctx).setMessage(info).setPositiveButton("确定", null).setOnDismissListener(listener).show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Payment screens answer under REQ_CODE_BUY or REQ_CODE_BUYWITHPRICE. The return code
        // picks the action: cancel shows a toast, 0 delivers the returned data and signature, 1,
        // 60051 and -1 re-query owned purchases, and any other code is ignored.
        if (requestCode == Constants.REQ_CODE_BUY || requestCode == Constants.REQ_CODE_BUYWITHPRICE) {
            if (data == null) {
                Log.e(TAG, "data is null");
                return;
            }
            // 解析返回值
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            switch (purchaseResultInfo.getReturnCode()) {
                case ExceptionHandle.ORDER_STATE_CANCEL:
                    // 用户取消支付
                    Toast.makeText(this, "Order has been canceled!", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                case 60051:
                    // 用户重复购买，若为消耗型商品则进查询并补发发货
                    queryPurchases(null);
                    break;
                case 0:
                    // 支付成功，交付商品
                    deliverProduct(purchaseResultInfo.getInAppPurchaseData(), purchaseResultInfo.getInAppDataSignature());
                    break;
                case -1:
                    // 该情况属于异常，重新查询
                    queryPurchases(null);
                    break;
                default:
                    break;
            }
        }else if(requestCode == Constants.REQ_CODE_LOGIN
                || requestCode == Constants.REQ_CODE_BUYWITHPRICE_CONTINUE){
            int respCode = IapClientHelper.parseRespCodeFromIntent(data);
            // When the intent is present, its "returnCode" extra is used, defaulting to -1.
            // respCode is used only when data is null. A non-zero result is only logged.
            int returnCode = data != null ? data.getIntExtra("returnCode", -1) : respCode;
            if(returnCode != 0){
                Log.e(TAG, getString(R.string.cancel));
            }
        }
    }
}
