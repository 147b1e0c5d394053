/*
 * Chooses which charge screen to open from a flag stored on the server. showCharge reads the first
 * ShowHuaweiCharge record: a true show field opens huaweiChargeActivity and false opens
 * ChargeActivity. A failed query also opens huaweiChargeActivity.
 */
package com.example.lingo.mine;

import android.content.Context;
import android.content.Intent;

import com.example.lingo.mine.huaweiCharge.huaweiChargeActivity;
import com.tapsdk.lc.LCObject;
import com.tapsdk.lc.LCQuery;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class Charge {
    public static void showCharge(Context context){
        LCQuery<LCObject> query = new LCQuery<>("ShowHuaweiCharge");
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(List<LCObject> lcObjects) {
                // With no records nothing is launched, so the user stays on the current screen.
                if(!lcObjects.isEmpty()){
                    Intent intent;
                    // Only the first record is consulted; any further records are ignored.
                    Boolean show = lcObjects.get(0).getBoolean("show");
                    if(show){
                        intent = new Intent(context, huaweiChargeActivity.class);
                    }else{
                        intent = new Intent(context, ChargeActivity.class);
                    }
                    context.startActivity(intent);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                    // On any query error the user is still taken to a charge screen, namely
                    // huaweiChargeActivity.
                    Intent intent;
                    intent = new Intent(context, huaweiChargeActivity.class);
                    context.startActivity(intent);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
