/*
 * Shows each ChargeProduct as a row with its name, a struck-through original price and a styled
 * CNY price, and keeps the rows single-select. Tapping a row clears every product's flag, marks
 * the tapped one and rebinds all rows so the highlight moves. The tap also writes the choice and a
 * price label into the owning activity's selectedProduct and chargeBtn, which the activity's pay
 * button reads.
 */
package com.example.lingo.mine.huaweiCharge;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lingo.R;
import com.example.lingo.mine.ChargeProduct;
import com.example.lingo.utils.LGEvent;

import java.util.ArrayList;

public class huaweiChargeProductListAdapter extends RecyclerView.Adapter<huaweiChargeProductListAdapter.ViewHolder> {
    private ArrayList<ChargeProduct> data;
    /**
     * Typed as the activity rather than a plain Context because the tap handler writes its
     * selectedProduct and chargeBtn fields.
     */
    private huaweiChargeActivity context;
    public huaweiChargeProductListAdapter(ArrayList<ChargeProduct> arrayList, huaweiChargeActivity context) {
        this.data = arrayList;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.charge_list_product, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChargeProduct chargeProduct = this.data.get(position);
        holder.nameView.setText(chargeProduct.productName);
        // A null origin becomes an empty string, so the strikethrough span covers the range 0 to 0
        // and stays within bounds.
        String origin = "";
        if (chargeProduct.origin != null) {
            origin = chargeProduct.origin;
        }
        SpannableString spannableOriginString = new SpannableString(origin);
        spannableOriginString.setSpan(new StrikethroughSpan(), 0, origin.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableOriginString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.textBlack)), origin.length(), spannableOriginString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.priceView.setText(spannableOriginString);
        SpannableString spannableString = new SpannableString("CNY￥" + chargeProduct.productPrice);
        // Offset 4 skips the four-character prefix "CNY￥", so only the number is drawn at 22 dip
        // and bold italic. For example, in "CNY￥30" only "30" is styled.
        spannableString.setSpan(new AbsoluteSizeSpan(22, true), 4, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 4, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.dayPriceView.setText(spannableString);
        holder.itemView.setSelected(chargeProduct.selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                for (ChargeProduct item:data
                ) {
                    item.selected = false;
                }
                chargeProduct.selected = true;
                // Every row is rebound because the previously selected position is not stored.
                // Rebinding redraws each row's selected state from its flag.
                notifyItemRangeChanged(0, data.size());
                context.selectedProduct = chargeProduct;
                String priceText = "支付 " + chargeProduct.productPrice + " 元";
                context.chargeBtn.setText(priceText);
                // The event name carries the price; for example, a price of 30 logs
                // "charge_select_30".
                LGEvent.addAction("charge_select_" + chargeProduct.productPrice, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView priceView;
        public TextView dayPriceView;
        public ViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.charge_product_title);
            this.priceView = itemView.findViewById(R.id.charge_product_price);
            this.dayPriceView = itemView.findViewById(R.id.charge_product_dayPrice);
        }
    }
}
