/*
 * Holds typed references to the seventeen views of the operator_customer_invitation layout and
 * offers static factories that produce a binding for it. The inflate overloads inflate the layout
 * fresh, and the bind overloads wrap a view tree that is already inflated. Every factory ends in
 * ViewDataBinding's inflateInternal or bind with the same layout id. The overloads without a
 * component argument fill in DataBindingUtil's default component and delegate, so only the
 * component-taking forms do the real work. Every view field is final and is set once in the
 * constructor, which a subclass calls with views it has already looked up.
 */
package com.dorvano.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

public abstract class OperatorCustomerInvitationBinding extends ViewDataBinding {
  @NonNull
  public final View bottomLine;

  @NonNull
  public final ConstraintLayout contentView;

  @NonNull
  public final Spinner expirationField;

  @NonNull
  public final TextView expirationLabel;

  @NonNull
  public final LinearLayout expirationRow;

  @NonNull
  public final Button linkButton;

  @NonNull
  public final EditText phoneNumberField;

  @NonNull
  public final EditText phonePrefixField;

  @NonNull
  public final Spinner platformField;

  @NonNull
  public final TextView platformLabel;

  @NonNull
  public final LinearLayout platformRow;

  @NonNull
  public final Button smsButton;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final View topLine;

  @NonNull
  public final Spinner visibilityField;

  @NonNull
  public final TextView visibilityLabel;

  @NonNull
  public final LinearLayout visibilityRow;

  /**
   * A subclass passes the views positionally in this parameter order, which is alphabetical by
   * field name rather than by place in the layout. Adding, removing or reordering a parameter
   * therefore needs the matching change in the subclass's argument list, or views land in the
   * wrong fields.
   */
  protected OperatorCustomerInvitationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View bottomLine, ConstraintLayout contentView, Spinner expirationField,
      TextView expirationLabel, LinearLayout expirationRow, Button linkButton,
      EditText phoneNumberField, EditText phonePrefixField, Spinner platformField,
      TextView platformLabel, LinearLayout platformRow, Button smsButton, TextView titleLabel,
      View topLine, Spinner visibilityField, TextView visibilityLabel, LinearLayout visibilityRow) {
    // The superclass takes the component, the root view and the count of observable local fields
    // before any view field is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomLine = bottomLine;
    this.contentView = contentView;
    this.expirationField = expirationField;
    this.expirationLabel = expirationLabel;
    this.expirationRow = expirationRow;
    this.linkButton = linkButton;
    this.phoneNumberField = phoneNumberField;
    this.phonePrefixField = phonePrefixField;
    this.platformField = platformField;
    this.platformLabel = platformLabel;
    this.platformRow = platformRow;
    this.smsButton = smsButton;
    this.titleLabel = titleLabel;
    this.topLine = topLine;
    this.visibilityField = visibilityField;
    this.visibilityLabel = visibilityLabel;
    this.visibilityRow = visibilityRow;
  }

  @NonNull
  public static OperatorCustomerInvitationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component, which is null unless the app has
    // installed one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static OperatorCustomerInvitationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root. With it false, root only supplies
    // layout parameters. With a null root, nothing is attached.
    return ViewDataBinding.<OperatorCustomerInvitationBinding>inflateInternal(inflater, R.layout.operator_customer_invitation, root, attachToRoot, component);
  }

  @NonNull
  public static OperatorCustomerInvitationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same path as the root-taking form, but with no parent and the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static OperatorCustomerInvitationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a hierarchy itself.
    return ViewDataBinding.<OperatorCustomerInvitationBinding>inflateInternal(inflater, R.layout.operator_customer_invitation, null, false, component);
  }

  /**
   * The view must be the root of an inflated operator_customer_invitation layout. The default
   * component is filled in.
   */
  public static OperatorCustomerInvitationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OperatorCustomerInvitationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base-class bind result is cast to this type, so callers get the typed view fields
    // without a cast of their own.
    return (OperatorCustomerInvitationBinding)bind(component, view, R.layout.operator_customer_invitation);
  }
}
