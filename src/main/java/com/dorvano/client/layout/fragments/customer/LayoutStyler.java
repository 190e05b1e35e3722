/*
 * Applies theme colors, drawables and the logo to one of six sign-in related layouts chosen by
 * kind; a_5 receives the binding and casts it to the type its kind expects. In every case the root
 * view gets the background color, the main container gets ThemeManager's container background and
 * the logo view gets ThemeManager's logo. Labels get the title or plain text color from
 * LayoutResourcesFactory, and the main buttons get the button background and button text color.
 * All lookups use the context of the stored view, not of the binding.
 */
package com.dorvano.client.layout.fragments.customer;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dorvano.client.databinding.BaseFormBinding;
import com.dorvano.client.databinding.BaseValidateBinding;
import com.dorvano.client.databinding.CustomerSignInEmailBinding;
import com.dorvano.client.databinding.EmailSignInBinding;
import com.dorvano.client.databinding.ForgotPasswordBinding;
import com.dorvano.client.databinding.LoginOptionsBinding;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.ThemeManager;
import com.jackfelle.jfkit.utilities.Utilities;
import utils.ViewUtils;

public final class LayoutStyler implements Utilities.IfLetBlock {

    /**
     * Selects the binding type: 0 CustomerSignInEmailBinding, 1 ForgotPasswordBinding, 2
     * LoginOptionsBinding, 3 EmailSignInBinding, 4 BaseValidateBinding, and any other value
     * BaseFormBinding.
     */
    public final int kind;
    /**
     * Root view that receives the background color and supplies the context for every theme
     * lookup.
     */
    public final View view;

    public LayoutStyler(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void a_5(Object obj) {
        // Shared locals that each case assigns anew; no case reads a value set by another.
        Integer backgroundColor;
        Integer buttonTextColor;
        Integer textColor;
        Integer titleTextColor;
        Integer textColor2;
        Context context;
        ThemeManager themeManager;
        switch (this.kind) {
            case 0:
                // A binding that does not match the kind throws ClassCastException here, and the
                // same holds for each case below.
                CustomerSignInEmailBinding customerSignInEmailBinding = (CustomerSignInEmailBinding) obj;
                context = this.view.getContext();
                themeManager = ThemeManager.getInstance();
                // The four colors are fetched up front because the labels and the button reuse
                // them; each Integer is passed on as is to ViewUtils.
                backgroundColor = LayoutResourcesFactory.getBackgroundColor(context);
                buttonTextColor = LayoutResourcesFactory.getButtonTextColor(context);
                textColor = LayoutResourcesFactory.getTextColor(context);
                titleTextColor = LayoutResourcesFactory.getTitleTextColor(context);
                ViewUtils.setBackgroundColor(this.view, backgroundColor);
                ViewUtils.setBackground(customerSignInEmailBinding.container, themeManager.getContainerBackground(context));
                ViewUtils.setImage(customerSignInEmailBinding.logoImage, themeManager.getLogo(context));
                // linkText, emailLabel and nameLabel share the plain text color; only titleText
                // takes the title color.
                ViewUtils.setTextColor(customerSignInEmailBinding.linkText, textColor);
                ViewUtils.setTextColor(customerSignInEmailBinding.titleText, titleTextColor);
                ViewUtils.setTextColor(customerSignInEmailBinding.emailLabel, textColor);
                ViewUtils.setTextColor(customerSignInEmailBinding.nameLabel, textColor);
                Button button = customerSignInEmailBinding.signInButton;
                ViewUtils.setTextColor(button, buttonTextColor);
                ViewUtils.setBackground(button, themeManager.getButtonBackground(context));
                // Each case returns, so control never falls through into the next binding type's
                // cast.
                return;
            case 1:
                ForgotPasswordBinding forgotPasswordBinding = (ForgotPasswordBinding) obj;
                context = this.view.getContext();
                themeManager = ThemeManager.getInstance();
                // The same label rule as kind 3: the title color for titleLabel, the text color
                // for textLabel and emailLabel.
                textColor2 = LayoutResourcesFactory.getTextColor(context);
                backgroundColor = LayoutResourcesFactory.getBackgroundColor(context);
                titleTextColor = LayoutResourcesFactory.getTitleTextColor(context);
                ViewUtils.setBackgroundColor(this.view, backgroundColor);
                ViewUtils.setBackground(forgotPasswordBinding.rootLayout, themeManager.getContainerBackground(context));
                ViewUtils.setImage(forgotPasswordBinding.backgroundLogo, themeManager.getLogo(context));
                ViewUtils.setTextColor(forgotPasswordBinding.titleLabel, titleTextColor);
                ViewUtils.setTextColor(forgotPasswordBinding.textLabel, textColor2);
                ViewUtils.setTextColor(forgotPasswordBinding.emailLabel, textColor2);
                Button button2 = forgotPasswordBinding.sendButton;
                ViewUtils.setBackground(button2, themeManager.getButtonBackground(context));
                ViewUtils.setTextColor(button2, LayoutResourcesFactory.getButtonTextColor(context));
                return;
            case 2:
                LoginOptionsBinding loginOptionsBinding = (LoginOptionsBinding) obj;
                context = this.view.getContext();
                themeManager = ThemeManager.getInstance();
                // Kind 2 has two buttons, googleButton and emailButton, styled alike; textLabel's
                // color is looked up after them.
                buttonTextColor = LayoutResourcesFactory.getButtonTextColor(context);
                backgroundColor = LayoutResourcesFactory.getBackgroundColor(context);
                titleTextColor = LayoutResourcesFactory.getTitleTextColor(context);
                ViewUtils.setBackgroundColor(this.view, backgroundColor);
                ViewUtils.setBackground(loginOptionsBinding.rootLayout, themeManager.getContainerBackground(context));
                // Here the logo goes into a view named image.
                ViewUtils.setImage(loginOptionsBinding.image, themeManager.getLogo(context));
                ViewUtils.setTextColor(loginOptionsBinding.titleLabel, titleTextColor);
                Button button3 = loginOptionsBinding.googleButton;
                ViewUtils.setTextColor(button3, buttonTextColor);
                ViewUtils.setBackground(button3, themeManager.getButtonBackground(context));
                // button3 is reassigned to the second button, so the first button's styling must
                // be finished before this line.
                button3 = loginOptionsBinding.emailButton;
                ViewUtils.setTextColor(button3, buttonTextColor);
                ViewUtils.setBackground(button3, themeManager.getButtonBackground(context));
                ViewUtils.setTextColor(loginOptionsBinding.textLabel, LayoutResourcesFactory.getTextColor(context));
                return;
            case 3:
                // Handled like kind 1, using EmailSignInBinding fields with the same names.
                EmailSignInBinding emailSignInBinding = (EmailSignInBinding) obj;
                context = this.view.getContext();
                themeManager = ThemeManager.getInstance();
                textColor2 = LayoutResourcesFactory.getTextColor(context);
                backgroundColor = LayoutResourcesFactory.getBackgroundColor(context);
                titleTextColor = LayoutResourcesFactory.getTitleTextColor(context);
                ViewUtils.setBackgroundColor(this.view, backgroundColor);
                ViewUtils.setBackground(emailSignInBinding.rootLayout, themeManager.getContainerBackground(context));
                // backgroundLogo receives the themed logo, as in kinds 1 and 4.
                ViewUtils.setImage(emailSignInBinding.backgroundLogo, themeManager.getLogo(context));
                ViewUtils.setTextColor(emailSignInBinding.titleLabel, titleTextColor);
                ViewUtils.setTextColor(emailSignInBinding.textLabel, textColor2);
                ViewUtils.setTextColor(emailSignInBinding.emailLabel, textColor2);
                Button button4 = emailSignInBinding.sendButton;
                ViewUtils.setBackground(button4, themeManager.getButtonBackground(context));
                ViewUtils.setTextColor(button4, LayoutResourcesFactory.getButtonTextColor(context));
                return;
            case 4:
                BaseValidateBinding baseValidateBinding = (BaseValidateBinding) obj;
                context = this.view.getContext();
                themeManager = ThemeManager.getInstance();
                textColor2 = LayoutResourcesFactory.getTextColor(context);
                backgroundColor = LayoutResourcesFactory.getBackgroundColor(context);
                titleTextColor = LayoutResourcesFactory.getTitleTextColor(context);
                ViewUtils.setBackgroundColor(this.view, backgroundColor);
                // The container background goes on contentLayout, not on a rootLayout.
                ViewUtils.setBackground(baseValidateBinding.contentLayout, themeManager.getContainerBackground(context));
                ViewUtils.setImage(baseValidateBinding.backgroundLogo, themeManager.getLogo(context));
                // In this layout textLabel takes the title color, while titleLabelView and
                // titleLabel take the plain text color.
                ViewUtils.setTextColor(baseValidateBinding.textLabel, titleTextColor);
                ViewUtils.setTextColor(baseValidateBinding.titleLabelView, textColor2);
                ViewUtils.setTextColor(baseValidateBinding.titleLabel, textColor2);
                Button button5 = baseValidateBinding.validateButton;
                ViewUtils.setBackground(button5, themeManager.getButtonBackground(context));
                ViewUtils.setTextColor(button5, LayoutResourcesFactory.getButtonTextColor(context));
                return;
            default:
                // Any kind other than 0 to 4, negative ones included, lands here and must come
                // with a BaseFormBinding.
                BaseFormBinding baseFormBinding = (BaseFormBinding) obj;
                context = this.view.getContext();
                themeManager = ThemeManager.getInstance();
                textColor2 = LayoutResourcesFactory.getTextColor(context);
                backgroundColor = LayoutResourcesFactory.getBackgroundColor(context);
                titleTextColor = LayoutResourcesFactory.getTitleTextColor(context);
                ViewUtils.setBackgroundColor(this.view, backgroundColor);
                // formContainer carries the container background; footerLabel takes the title
                // color and both field labels take the text color.
                ViewUtils.setBackground(baseFormBinding.formContainer, themeManager.getContainerBackground(context));
                ViewUtils.setImage(baseFormBinding.logoImage, themeManager.getLogo(context));
                ViewUtils.setTextColor(baseFormBinding.footerLabel, titleTextColor);
                ViewUtils.setTextColor(baseFormBinding.emailLabel, textColor2);
                ViewUtils.setTextColor(baseFormBinding.passwordLabel, textColor2);
                Button button6 = baseFormBinding.submitButton;
                // The button background is set before its text color, as in kinds 1, 3 and 4.
                ViewUtils.setBackground(button6, themeManager.getButtonBackground(context));
                ViewUtils.setTextColor(button6, LayoutResourcesFactory.getButtonTextColor(context));
                return;
        }
    }
}
