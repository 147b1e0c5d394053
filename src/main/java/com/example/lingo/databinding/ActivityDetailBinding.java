/*
 * Holds typed references to every view of the activity_detail layout: a RelativeLayout root,
 * further RelativeLayout and LinearLayout containers, several ImageButtons, a SeekBar and several
 * TextViews. Either inflate overload builds the view tree and hands its root to bind. bind looks
 * up each required child by id in a fixed order and stops at the first one absent, throwing
 * NullPointerException with that id's resource name. Only a fully resolved tree reaches the
 * private constructor, so every public field refers to a view once an instance exists.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class ActivityDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object as the public main field,
   * because bind passes the root cast to RelativeLayout for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton detailAdd5Btn;

  @NonNull
  public final RelativeLayout detailBottom;

  @NonNull
  public final ImageButton detailBtnShare;

  @NonNull
  public final TextView detailBtnType;

  @NonNull
  public final LinearLayout detailCenter;

  @NonNull
  public final ImageButton detailMinus5Btn;

  @NonNull
  public final ImageButton detailPlayBtn;

  @NonNull
  public final SeekBar detailSeekBar;

  @NonNull
  public final TextView detailTv;

  @NonNull
  public final TextView detailTvCurrentTime;

  @NonNull
  public final TextView detailTvTotalTime;

  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final RelativeLayout toolbarDetail;

  @NonNull
  public final ImageButton toolbarDetailBack;

  @NonNull
  public final TextView toolbarDetailTitle;

  /**
   * Private so that instances come only from bind after every lookup has succeeded; the references
   * are stored without being checked again.
   */
  private ActivityDetailBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton detailAdd5Btn,
      @NonNull RelativeLayout detailBottom, @NonNull ImageButton detailBtnShare,
      @NonNull TextView detailBtnType, @NonNull LinearLayout detailCenter,
      @NonNull ImageButton detailMinus5Btn, @NonNull ImageButton detailPlayBtn,
      @NonNull SeekBar detailSeekBar, @NonNull TextView detailTv,
      @NonNull TextView detailTvCurrentTime, @NonNull TextView detailTvTotalTime,
      @NonNull RelativeLayout main, @NonNull RelativeLayout toolbarDetail,
      @NonNull ImageButton toolbarDetailBack, @NonNull TextView toolbarDetailTitle) {
    this.rootView = rootView;
    this.detailAdd5Btn = detailAdd5Btn;
    this.detailBottom = detailBottom;
    this.detailBtnShare = detailBtnShare;
    this.detailBtnType = detailBtnType;
    this.detailCenter = detailCenter;
    this.detailMinus5Btn = detailMinus5Btn;
    this.detailPlayBtn = detailPlayBtn;
    this.detailSeekBar = detailSeekBar;
    this.detailTv = detailTv;
    this.detailTvCurrentTime = detailTvCurrentTime;
    this.detailTvTotalTime = detailTvTotalTime;
    this.main = main;
    this.toolbarDetail = toolbarDetail;
    this.toolbarDetailBack = toolbarDetailBack;
    this.toolbarDetailTitle = toolbarDetailTitle;
  }

  /**
   * Narrows the ViewBinding return type from View to RelativeLayout, so callers get the root
   * without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes have no container to produce layout params, and
   * the view is returned unattached for the caller to place.
   */
  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when a parent is given, so the returned view is the layout
    // root and not the parent; the parent still supplies layout params, and attaching is done
    // explicitly below.
    View root = inflater.inflate(R.layout.activity_detail, parent, false);
    // When attachToParent is true, parent must be non-null, or addView on it throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any View, but that view must be a RelativeLayout and its children must include every
   * id below.
   */
  @NonNull
  public static ActivityDetailBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // The labelled block works as a forward jump: a failed lookup breaks out with id still holding
    // the missing view's id, and only a complete set of views reaches the return inside the block.
    missingId: {
      id = R.id.detail_add5_btn;
      ImageButton detailAdd5Btn = ViewBindings.findChildViewById(rootView, id);
      if (detailAdd5Btn == null) {
        break missingId;
      }

      id = R.id.detail_bottom;
      RelativeLayout detailBottom = ViewBindings.findChildViewById(rootView, id);
      if (detailBottom == null) {
        break missingId;
      }

      id = R.id.detail_btn_share;
      ImageButton detailBtnShare = ViewBindings.findChildViewById(rootView, id);
      if (detailBtnShare == null) {
        break missingId;
      }

      id = R.id.detail_btn_type;
      TextView detailBtnType = ViewBindings.findChildViewById(rootView, id);
      if (detailBtnType == null) {
        break missingId;
      }

      id = R.id.detail_center;
      LinearLayout detailCenter = ViewBindings.findChildViewById(rootView, id);
      if (detailCenter == null) {
        break missingId;
      }

      id = R.id.detail_minus5_btn;
      ImageButton detailMinus5Btn = ViewBindings.findChildViewById(rootView, id);
      if (detailMinus5Btn == null) {
        break missingId;
      }

      id = R.id.detail_play_btn;
      ImageButton detailPlayBtn = ViewBindings.findChildViewById(rootView, id);
      if (detailPlayBtn == null) {
        break missingId;
      }

      id = R.id.detail_seekBar;
      SeekBar detailSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (detailSeekBar == null) {
        break missingId;
      }

      id = R.id.detail_tv;
      TextView detailTv = ViewBindings.findChildViewById(rootView, id);
      if (detailTv == null) {
        break missingId;
      }

      id = R.id.detail_tvCurrentTime;
      TextView detailTvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (detailTvCurrentTime == null) {
        break missingId;
      }

      id = R.id.detail_tvTotalTime;
      TextView detailTvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (detailTvTotalTime == null) {
        break missingId;
      }

      // main is the root itself, not a child, so it is taken by cast instead of lookup; a root of
      // another type fails here with ClassCastException before the remaining lookups run.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.toolbar_detail;
      RelativeLayout toolbarDetail = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDetail == null) {
        break missingId;
      }

      id = R.id.toolbar_detail_back;
      ImageButton toolbarDetailBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDetailBack == null) {
        break missingId;
      }

      id = R.id.toolbar_detail_title;
      TextView toolbarDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDetailTitle == null) {
        break missingId;
      }

      // The same root object is passed twice, once as rootView and once as main.
      return new ActivityDetailBinding((RelativeLayout) rootView, detailAdd5Btn, detailBottom,
          detailBtnShare, detailBtnType, detailCenter, detailMinus5Btn, detailPlayBtn,
          detailSeekBar, detailTv, detailTvCurrentTime, detailTvTotalTime, main, toolbarDetail,
          toolbarDetailBack, toolbarDetailTitle);
    }
    // Example: if the layout lacks detail_seekBar, the first seven lookups succeed, id is
    // R.id.detail_seekBar at the break, and the message is the fixed prefix followed by a name of
    // the form package:id/detail_seekBar.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported, since the block exits at the first null and later
    // views are never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
