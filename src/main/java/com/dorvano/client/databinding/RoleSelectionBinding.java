/*
 * Holds final references to the twenty-one views of a selection form: three RadioGroups, six
 * RadioButtons, five text labels, a name field, an image, a next button, a spacer, an activity
 * indicator, and the root and container layouts. The binding carries no variables, so it only
 * saves id lookups.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.layout.ActivityIndicatorView;

public abstract class RoleSelectionBinding extends ViewDataBinding {

    @NonNull
    public final ActivityIndicatorView activityIndicator;
    @NonNull
    public final RadioGroup roleGroup;
    @NonNull
    public final RadioButton optionFour;
    @NonNull
    public final RadioButton optionFive;
    @NonNull
    public final RadioButton optionSix;
    @NonNull
    public final RadioButton parentButton;
    @NonNull
    public final TextView roleLabel;
    @NonNull
    public final ImageView roleImage;
    @NonNull
    public final RadioButton studentButton;
    @NonNull
    public final RadioGroup groupSecond;
    @NonNull
    public final TextView labelSecond;
    @NonNull
    public final LinearLayout roleContainer;
    @NonNull
    public final RadioButton teacherButton;
    @NonNull
    public final Button nextButton;
    @NonNull
    public final RadioGroup groupThird;
    @NonNull
    public final EditText nameField;
    @NonNull
    public final TextView footerLabel;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final TextView labelThird;
    @NonNull
    public final TextView nameLabel;

    public RoleSelectionBinding(DataBindingComponent _bindingComponent, View _root, ActivityIndicatorView activityIndicator, RadioGroup roleGroup, RadioButton optionFour, RadioButton optionFive, TextView roleLabel, ImageView roleImage, ConstraintLayout rootLayout, LinearLayout roleContainer, RadioButton optionSix, RadioGroup groupSecond, RadioButton parentButton, TextView labelSecond, Button nextButton, RadioGroup groupThird, RadioButton studentButton, RadioButton teacherButton, TextView labelThird, EditText nameField, TextView nameLabel, Space spacer, TextView footerLabel) {
        // Zero observable fields. The twenty-one views arrive in an order unrelated to field
        // order, and many share a type (six RadioButtons, three RadioGroups and five TextViews),
        // so a subclass must pass each slot in exactly the position listed, or views are swapped
        // with no compile error.
        super(_bindingComponent, _root, 0);
        this.activityIndicator = activityIndicator;
        this.roleGroup = roleGroup;
        this.optionFour = optionFour;
        this.optionFive = optionFive;
        this.optionSix = optionSix;
        this.parentButton = parentButton;
        this.roleLabel = roleLabel;
        this.roleImage = roleImage;
        this.studentButton = studentButton;
        this.groupSecond = groupSecond;
        this.labelSecond = labelSecond;
        this.roleContainer = roleContainer;
        this.teacherButton = teacherButton;
        this.nextButton = nextButton;
        this.groupThird = groupThird;
        this.nameField = nameField;
        this.footerLabel = footerLabel;
        this.rootLayout = rootLayout;
        this.labelThird = labelThird;
        this.nameLabel = nameLabel;
        // spacer is declared after the constructor but is final, so this single assignment is
        // required.
        this.spacer = spacer;
    }

    @NonNull
    public final Space spacer;
}
