/*
 * Holds typed references to the views of the activity_mine layout: a ListView, a Button, image and
 * text views, two RelativeLayout containers, a back ImageButton, and the RelativeLayout root,
 * which is exposed through getRoot and also as main. The inflate overloads create the tree and
 * delegate to bind. bind first casts the root, then resolves ten children by id, stopping at the
 * first absent one with a NullPointerException that names it. Instances exist only after that full
 * check, so each field refers to a view in this tree.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class ActivityMineBinding implements ViewBinding {
  /**
   * Same object as main; kept private because getRoot is the ViewBinding accessor for it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final ListView mineListView;

  @NonNull
  public final Button mineUsrCharge;

  @NonNull
  public final RelativeLayout mineUsrInfoBg;

  @NonNull
  public final TextView mineUsrLogin;

  @NonNull
  public final ImageView mineUsrLogo;

  @NonNull
  public final TextView mineUsrName;

  @NonNull
  public final TextView mineUsrSubTitle;

  @NonNull
  public final ImageView mineUsrVipImage;

  @NonNull
  public final RelativeLayout toolbarSetting;

  @NonNull
  public final ImageButton toolbarSettingBack;

  /**
   * Private, so the only way to an instance is through bind after every lookup has returned a
   * view.
   */
  private ActivityMineBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout main,
      @NonNull ListView mineListView, @NonNull Button mineUsrCharge,
      @NonNull RelativeLayout mineUsrInfoBg, @NonNull TextView mineUsrLogin,
      @NonNull ImageView mineUsrLogo, @NonNull TextView mineUsrName,
      @NonNull TextView mineUsrSubTitle, @NonNull ImageView mineUsrVipImage,
      @NonNull RelativeLayout toolbarSetting, @NonNull ImageButton toolbarSettingBack) {
    this.rootView = rootView;
    this.main = main;
    this.mineListView = mineListView;
    this.mineUsrCharge = mineUsrCharge;
    this.mineUsrInfoBg = mineUsrInfoBg;
    this.mineUsrLogin = mineUsrLogin;
    this.mineUsrLogo = mineUsrLogo;
    this.mineUsrName = mineUsrName;
    this.mineUsrSubTitle = mineUsrSubTitle;
    this.mineUsrVipImage = mineUsrVipImage;
    this.toolbarSetting = toolbarSetting;
    this.toolbarSettingBack = toolbarSettingBack;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no parent-derived layout params and is returned detached.
   */
  @NonNull
  public static ActivityMineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps root as this layout's root; passing true would make
    // inflate return the parent instead, and bind would then search the parent.
    View root = inflater.inflate(R.layout.activity_mine, parent, false);
    // Requires parent to be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMineBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // id is assigned before each lookup, so after a break it names the one that failed.
    missingId: {
      // Here the cast comes before any lookup, so a root that is not a RelativeLayout throws
      // ClassCastException before any id is checked.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.mine_listView;
      ListView mineListView = ViewBindings.findChildViewById(rootView, id);
      if (mineListView == null) {
        break missingId;
      }

      id = R.id.mine_usr_charge;
      Button mineUsrCharge = ViewBindings.findChildViewById(rootView, id);
      if (mineUsrCharge == null) {
        break missingId;
      }

      id = R.id.mine_usr_info_bg;
      RelativeLayout mineUsrInfoBg = ViewBindings.findChildViewById(rootView, id);
      if (mineUsrInfoBg == null) {
        break missingId;
      }

      id = R.id.mine_usr_login;
      TextView mineUsrLogin = ViewBindings.findChildViewById(rootView, id);
      if (mineUsrLogin == null) {
        break missingId;
      }

      id = R.id.mine_usr_logo;
      ImageView mineUsrLogo = ViewBindings.findChildViewById(rootView, id);
      if (mineUsrLogo == null) {
        break missingId;
      }

      id = R.id.mine_usr_name;
      TextView mineUsrName = ViewBindings.findChildViewById(rootView, id);
      if (mineUsrName == null) {
        break missingId;
      }

      id = R.id.mine_usr_subTitle;
      TextView mineUsrSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (mineUsrSubTitle == null) {
        break missingId;
      }

      id = R.id.mine_usr_vip_image;
      ImageView mineUsrVipImage = ViewBindings.findChildViewById(rootView, id);
      if (mineUsrVipImage == null) {
        break missingId;
      }

      // toolbar_setting is also looked up by other bindings in this package; the search is scoped
      // to rootView, so only this tree's view can match.
      id = R.id.toolbar_setting;
      RelativeLayout toolbarSetting = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSetting == null) {
        break missingId;
      }

      id = R.id.toolbar_setting_back;
      ImageButton toolbarSettingBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSettingBack == null) {
        break missingId;
      }

      return new ActivityMineBinding((RelativeLayout) rootView, main, mineListView, mineUsrCharge,
          mineUsrInfoBg, mineUsrLogin, mineUsrLogo, mineUsrName, mineUsrSubTitle, mineUsrVipImage,
          toolbarSetting, toolbarSettingBack);
    }
    // Example: with mine_usr_logo absent, four lookups succeed, id is R.id.mine_usr_logo, and the
    // exception message ends with its name in package:id/mine_usr_logo form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
