/*
 * Holds typed references to the views of the fragment_login layout: a CheckBox with its text, a
 * Button, two EditText fields each with a label TextView and a RelativeLayout container, a further
 * TextView and ImageButton, and a toolbar RelativeLayout with its own ImageButton. The inflate
 * overloads create the tree and hand its root to bind. bind resolves thirteen children by id in a
 * fixed order and throws NullPointerException naming the first absent id. It has no main field, so
 * the RelativeLayout root is reached only through getRoot.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class FragmentLoginBinding implements ViewBinding {
  /**
   * Held privately and exposed by getRoot; bind casts the root to RelativeLayout only after all
   * thirteen lookups pass, so a wrong root type shows up as ClassCastException at that point.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox loginAgreeTerms;

  @NonNull
  public final TextView loginAgreeTermsText;

  @NonNull
  public final Button loginBtn;

  @NonNull
  public final TextView loginHw;

  @NonNull
  public final RelativeLayout loginNameBg;

  @NonNull
  public final EditText loginNameEt;

  @NonNull
  public final TextView loginNameTv;

  @NonNull
  public final RelativeLayout loginPwdBg;

  @NonNull
  public final EditText loginPwdEt;

  @NonNull
  public final TextView loginPwdTv;

  @NonNull
  public final ImageButton loginWx;

  @NonNull
  public final ImageButton toolbarLoginBack;

  @NonNull
  public final RelativeLayout toolbarSetting;

  /**
   * Private, so bind is the only path to an instance; the constructor stores the references as
   * given.
   */
  private FragmentLoginBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox loginAgreeTerms,
      @NonNull TextView loginAgreeTermsText, @NonNull Button loginBtn, @NonNull TextView loginHw,
      @NonNull RelativeLayout loginNameBg, @NonNull EditText loginNameEt,
      @NonNull TextView loginNameTv, @NonNull RelativeLayout loginPwdBg,
      @NonNull EditText loginPwdEt, @NonNull TextView loginPwdTv, @NonNull ImageButton loginWx,
      @NonNull ImageButton toolbarLoginBack, @NonNull RelativeLayout toolbarSetting) {
    this.rootView = rootView;
    this.loginAgreeTerms = loginAgreeTerms;
    this.loginAgreeTermsText = loginAgreeTermsText;
    this.loginBtn = loginBtn;
    this.loginHw = loginHw;
    this.loginNameBg = loginNameBg;
    this.loginNameEt = loginNameEt;
    this.loginNameTv = loginNameTv;
    this.loginPwdBg = loginPwdBg;
    this.loginPwdEt = loginPwdEt;
    this.loginPwdTv = loginPwdTv;
    this.loginWx = loginWx;
    this.toolbarLoginBack = toolbarLoginBack;
    this.toolbarSetting = toolbarSetting;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Leaves the view unattached and without parent-derived layout params.
   */
  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps root as the inflated layout root; with true, inflate would return
    // the parent and bind would receive that instead.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // A null from any lookup breaks to the throw below, which skips the remaining lookups and the
    // constructor.
    missingId: {
      id = R.id.login_agree_terms;
      CheckBox loginAgreeTerms = ViewBindings.findChildViewById(rootView, id);
      if (loginAgreeTerms == null) {
        break missingId;
      }

      id = R.id.login_agree_terms_text;
      TextView loginAgreeTermsText = ViewBindings.findChildViewById(rootView, id);
      if (loginAgreeTermsText == null) {
        break missingId;
      }

      id = R.id.login_btn;
      Button loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.login_hw;
      TextView loginHw = ViewBindings.findChildViewById(rootView, id);
      if (loginHw == null) {
        break missingId;
      }

      id = R.id.login_name_bg;
      RelativeLayout loginNameBg = ViewBindings.findChildViewById(rootView, id);
      if (loginNameBg == null) {
        break missingId;
      }

      id = R.id.login_name_et;
      EditText loginNameEt = ViewBindings.findChildViewById(rootView, id);
      if (loginNameEt == null) {
        break missingId;
      }

      id = R.id.login_name_tv;
      TextView loginNameTv = ViewBindings.findChildViewById(rootView, id);
      if (loginNameTv == null) {
        break missingId;
      }

      id = R.id.login_pwd_bg;
      RelativeLayout loginPwdBg = ViewBindings.findChildViewById(rootView, id);
      if (loginPwdBg == null) {
        break missingId;
      }

      id = R.id.login_pwd_et;
      EditText loginPwdEt = ViewBindings.findChildViewById(rootView, id);
      if (loginPwdEt == null) {
        break missingId;
      }

      id = R.id.login_pwd_tv;
      TextView loginPwdTv = ViewBindings.findChildViewById(rootView, id);
      if (loginPwdTv == null) {
        break missingId;
      }

      id = R.id.login_wx;
      ImageButton loginWx = ViewBindings.findChildViewById(rootView, id);
      if (loginWx == null) {
        break missingId;
      }

      id = R.id.toolbar_login_back;
      ImageButton toolbarLoginBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLoginBack == null) {
        break missingId;
      }

      id = R.id.toolbar_setting;
      RelativeLayout toolbarSetting = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSetting == null) {
        break missingId;
      }

      // The root cast happens only here, after every child has been found, so a missing child is
      // reported before a wrong root type.
      return new FragmentLoginBinding((RelativeLayout) rootView, loginAgreeTerms, loginAgreeTermsText,
          loginBtn, loginHw, loginNameBg, loginNameEt, loginNameTv, loginPwdBg, loginPwdEt,
          loginPwdTv, loginWx, toolbarLoginBack, toolbarSetting);
    }
    // Example: if login_pwd_et is absent, eight lookups succeed, id equals R.id.login_pwd_et, and
    // the message ends with its name in package:id/login_pwd_et form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
