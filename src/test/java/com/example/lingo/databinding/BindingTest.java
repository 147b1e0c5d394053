/*
 * Inflates five generated view binding classes through the app theme and checks that each one
 * exposes its layout's views. The checks cover the root's identity, the ids behind the named
 * fields, and attachment to a parent when a binding is inflated with attachToParent true.
 */
package com.example.lingo.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.example.lingo.AppTestCase;
import com.example.lingo.R;

import org.junit.Test;

public class BindingTest extends AppTestCase {
    /** Each binding class binds the views of its inflated layout. */
    @Test
    public void bindingsBindTheirLayouts() {
        // Inflating through the app's theme lets attributes in the layouts that point at theme
        // values resolve.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app(), R.style.Theme_Lingo));

        ActivityDetailBinding detail = ActivityDetailBinding.inflate(inflater);
        // The layout's root carries the id main, so the field and getRoot are one view.
        assertSame(detail.getRoot(), detail.main);
        assertEquals(R.id.detail_play_btn, detail.detailPlayBtn.getId());

        FrameLayout parent = new FrameLayout(app());
        // attachToParent true adds the inflated root to parent, which the next line checks.
        ActivityMineBinding mine = ActivityMineBinding.inflate(inflater, parent, true);
        assertSame(parent, mine.getRoot().getParent());
        assertEquals(R.id.mine_usr_charge, mine.mineUsrCharge.getId());

        ActivityHuaweiChargeBinding charge = ActivityHuaweiChargeBinding.inflate(inflater);
        assertEquals(R.id.charge_product_list, charge.chargeProductList.getId());

        FragmentLoginBinding login = FragmentLoginBinding.inflate(inflater);
        assertEquals(R.id.login_wx, login.loginWx.getId());

        RcChatItemLayoutBinding row = RcChatItemLayoutBinding.inflate(inflater);
        // rc_content sits directly under the row's root view.
        assertSame(row.getRoot(), row.rcContent.getParent());
        assertEquals(R.id.rc_tv_speakername, row.rcTvSpeakername.getId());
    }
}
