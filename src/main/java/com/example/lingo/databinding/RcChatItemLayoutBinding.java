/*
 * Holds typed references to the views of rc_chat_item_layout, whose root is a LinearLayout
 * containing three LinearLayout containers, two ImageViews and two TextViews. The inflate
 * overloads create the tree and pass its root to bind. bind looks up the seven children by id in
 * order and throws NullPointerException naming the first absent id, so only a complete set reaches
 * the private constructor.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class RcChatItemLayoutBinding implements ViewBinding {
  /**
   * Typed as LinearLayout to match the cast in bind; getRoot returns this narrower type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout rcContent;

  @NonNull
  public final LinearLayout rcContentContent;

  @NonNull
  public final LinearLayout rcContentName;

  @NonNull
  public final ImageView rcGifContent;

  @NonNull
  public final ImageView rcGifName;

  @NonNull
  public final TextView rcTvSpeakcontent;

  @NonNull
  public final TextView rcTvSpeakername;

  /**
   * Private, so instances come only from bind once all seven children have been found.
   */
  private RcChatItemLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rcContent,
      @NonNull LinearLayout rcContentContent, @NonNull LinearLayout rcContentName,
      @NonNull ImageView rcGifContent, @NonNull ImageView rcGifName,
      @NonNull TextView rcTvSpeakcontent, @NonNull TextView rcTvSpeakername) {
    this.rootView = rootView;
    this.rcContent = rcContent;
    this.rcContentContent = rcContentContent;
    this.rcContentName = rcContentName;
    this.rcGifContent = rcGifContent;
    this.rcGifName = rcGifName;
    this.rcTvSpeakcontent = rcTvSpeakcontent;
    this.rcTvSpeakername = rcTvSpeakername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RcChatItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Given a parent and attachToParent false, the parent only provides layout params for the root
   * and nothing is added to it; with true, the root is appended to the parent's children.
   */
  @NonNull
  public static RcChatItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that root is the item's own root view, which bind
    // expects.
    View root = inflater.inflate(R.layout.rc_chat_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RcChatItemLayoutBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // id tracks the current lookup, so a break leaves it naming the missing view.
    missingId: {
      id = R.id.rc_content;
      LinearLayout rcContent = ViewBindings.findChildViewById(rootView, id);
      if (rcContent == null) {
        break missingId;
      }

      id = R.id.rc_content_content;
      LinearLayout rcContentContent = ViewBindings.findChildViewById(rootView, id);
      if (rcContentContent == null) {
        break missingId;
      }

      id = R.id.rc_content_name;
      LinearLayout rcContentName = ViewBindings.findChildViewById(rootView, id);
      if (rcContentName == null) {
        break missingId;
      }

      id = R.id.rc_gif_content;
      ImageView rcGifContent = ViewBindings.findChildViewById(rootView, id);
      if (rcGifContent == null) {
        break missingId;
      }

      id = R.id.rc_gif_name;
      ImageView rcGifName = ViewBindings.findChildViewById(rootView, id);
      if (rcGifName == null) {
        break missingId;
      }

      id = R.id.rc_tv_speakcontent;
      TextView rcTvSpeakcontent = ViewBindings.findChildViewById(rootView, id);
      if (rcTvSpeakcontent == null) {
        break missingId;
      }

      id = R.id.rc_tv_speakername;
      TextView rcTvSpeakername = ViewBindings.findChildViewById(rootView, id);
      if (rcTvSpeakername == null) {
        break missingId;
      }

      // No child here is the root itself, so rootView is cast only once, after all seven lookups;
      // a root that is not a LinearLayout throws ClassCastException at this point.
      return new RcChatItemLayoutBinding((LinearLayout) rootView, rcContent, rcContentContent,
          rcContentName, rcGifContent, rcGifName, rcTvSpeakcontent, rcTvSpeakername);
    }
    // Example: if rc_gif_name is absent, four lookups succeed and the message ends with its name
    // in package:id/rc_gif_name form.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is named; any later missing views go unchecked until that one is
    // present.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
