/*
 * Holds typed references to the views of a charge screen layout: a Button, a RecyclerView, a
 * toolbar RelativeLayout with an ImageButton, and the RelativeLayout root, which is also exposed
 * as main. The inflate overloads build the tree and pass its root to bind. bind resolves the four
 * child views by id in order and throws NullPointerException naming the first id it cannot find.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class ActivityHuaweiChargeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button chargeBtn;

  @NonNull
  public final RecyclerView chargeProductList;

  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final ImageButton toolbarAboutUsBack;

  @NonNull
  public final RelativeLayout toolbarSetting;

  /**
   * Private; reached only from bind once all four lookups have returned views.
   */
  private ActivityHuaweiChargeBinding(@NonNull RelativeLayout rootView, @NonNull Button chargeBtn,
      @NonNull RecyclerView chargeProductList, @NonNull RelativeLayout main,
      @NonNull ImageButton toolbarAboutUsBack, @NonNull RelativeLayout toolbarSetting) {
    this.rootView = rootView;
    this.chargeBtn = chargeBtn;
    this.chargeProductList = chargeProductList;
    this.main = main;
    this.toolbarAboutUsBack = toolbarAboutUsBack;
    this.toolbarSetting = toolbarSetting;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHuaweiChargeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHuaweiChargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind receives the layout root rather than the parent; the
    // parent only supplies layout params, and attaching below requires it to be non-null.
    View root = inflater.inflate(R.layout.activity_huawei_charge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHuaweiChargeBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // Lookups run in order, and a null breaks out with id set to the missing view, skipping the
    // constructor.
    missingId: {
      id = R.id.charge_btn;
      Button chargeBtn = ViewBindings.findChildViewById(rootView, id);
      if (chargeBtn == null) {
        break missingId;
      }

      id = R.id.charge_product_list;
      RecyclerView chargeProductList = ViewBindings.findChildViewById(rootView, id);
      if (chargeProductList == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root of another type throws ClassCastException here
      // instead of the NullPointerException below.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.toolbar_aboutUs_back;
      ImageButton toolbarAboutUsBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarAboutUsBack == null) {
        break missingId;
      }

      id = R.id.toolbar_setting;
      RelativeLayout toolbarSetting = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSetting == null) {
        break missingId;
      }

      return new ActivityHuaweiChargeBinding((RelativeLayout) rootView, chargeBtn, chargeProductList,
          main, toolbarAboutUsBack, toolbarSetting);
    }
    // Example: if toolbar_setting is absent, the three earlier lookups succeed and the message
    // ends with a name of the form package:id/toolbar_setting.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
