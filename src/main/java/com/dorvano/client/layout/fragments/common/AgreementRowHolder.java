/*
 * Binds one agreement row: a checkbox plus a text label whose URL spans are made clickable. The
 * holder keeps its own checked flag, padding and item so that repeated binds with equal values
 * skip work. It reaches its host through a weak reference to the adapter, and from there the
 * adapter's listener, treated as an AgreementFragment. Link taps and checkbox toggles reach that
 * listener through the static onLinkClicked and toggleChecked, and both do nothing once the
 * adapter or the listener is gone.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.Logger2;

import com.dorvano.client.databinding.CheckboxBaseBinding;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.ThemeManager;
import com.jackfelle.jfkit.utilities.Utilities;

import androidx.core.graphics.Insets;

import utils.FeatureFlags;
import utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;

import agreements.AgreementEntry;

public final class AgreementRowHolder
        extends RecyclerView.ViewHolder
{
    @NonNull
    private final CheckboxBaseBinding binding;

    /**
     * Weak so a recycled holder does not keep the adapter alive.
     */
    private final WeakReference<AgreementAdapter> hostRef;
    /**
     * Mirrors the state last set through setChecked; toggleChecked reads it to decide between
     * select and deselect.
     */
    private boolean                 checked;
    private Insets                  padding;
    private AgreementEntry          item;

    public AgreementRowHolder(AgreementAdapter adapter, @NonNull CheckboxBaseBinding binding)
    {
        super(binding.getRoot());
        this.binding    = binding;
        hostRef             = new WeakReference<>(adapter);
        // The listeners get a weak reference to this holder so they do not keep it reachable.
        WeakReference<AgreementRowHolder> holderRef = new WeakReference<>(this);
        this.padding    = Insets.NONE;
        CheckBox checkBox = binding.checkbox;
        // Starts the checkbox unchecked, matching the flag's default of false.
        checkBox.setChecked(this.checked);
        checkBox.setOnClickListener(new FragmentClickListener(holderRef, 3));
        // The focus listener is only installed when the ACCESSIBLE_FOCUS flag is on.
        if (FeatureFlags.ACCESSIBLE_FOCUS)
        {
            checkBox.setOnFocusChangeListener(new CheckboxFocusListener());
        }
        binding.textLabel.setMovementMethod(new LinkMovementHandler(this, holderRef));
        // With no item yet, this clears the label.
        updateLinks();
    }

    public final void setContentPadding(Insets padding)
    {
        // Same rule as the header: only horizontal insets are used, top and bottom are set to 0,
        // and unchanged insets do no work.
        if (!this.padding.equals(padding))
        {
            this.padding = padding;
            this.itemView.setPadding(
                    padding.left,
                    0,
                    padding.right,
                    0
            );
        }
    }

    public final void applyColors()
    {
        // Get view and context.
        View view                       = this.itemView;
        CheckboxBaseBinding binding     = this.binding;
        Context context                 = view.getContext();

        // Update view.
        ViewUtils.setBackgroundColor(view, LayoutResourcesFactory.getBackgroundColor(context));
        TextView textView           = binding.textLabel;
        Integer tintColor           = LayoutResourcesFactory.getTitleTextColor(context);
        // Links take the title color only when one is defined; otherwise their color is left as it
        // is.
        if (tintColor != null)
        {
            int color = tintColor;
            if (textView != null)
            {
                textView.setLinkTextColor(color);
            }
        }
        ViewUtils.setTextColor(
                textView,
                LayoutResourcesFactory.getTextColor(context)
        );
        ColorStateList csl = null;
        Integer strokeColor;
        // A missing theme or color resource is logged, and the checkbox keeps its current tint
        // instead of failing the bind.
        try
        {
            strokeColor = ThemeManager.getInstance().getCheckboxTint(context);
        }
        catch (NullPointerException | Resources.NotFoundException error)
        {
            Logger2.error(
                    "LayoutResourcesFactory",
                    "Failed to get checkbox tint color."
            );
            strokeColor = null;
        }
        if (strokeColor != null)
        {
            int color = strokeColor;
            // One empty state set matches every state, so the checkbox gets a single color whether
            // checked, pressed or neither.
            int[][] states = new int[][] {
                    new int[] { }
            };
            int[] colors = new int[] { color };
            csl = new ColorStateList(states, colors);
        }
        if (csl != null)
        {
            ColorStateList tintList = csl;
            CheckBox checkBox = binding.checkbox;
            checkBox.setButtonTintList(tintList);
        }
    }

    public final void setItem(AgreementEntry item)
    {
        // Equal items skip the span rebuild.
        if (Objects.equals(this.item, item))
        {
            return;
        }
        this.item = item;
        this.updateLinks();
    }

    public final void setChecked(boolean checked)
    {
        // Ignored when unchanged, so setting the same value does not touch the view.
        if (this.checked == checked)
        {
            return;
        }
        this.checked = checked;
        CheckboxBaseBinding binding = this.binding;
        binding.checkbox.setChecked(checked);
    }

    /**
     * Forwards a link's action to the listener's notifyAction; nothing happens when the adapter or
     * the listener is no longer reachable.
     */
    public static void onLinkClicked(AgreementRowHolder holder, String action)
    {
        AgreementAdapter adapter = holder.hostRef.get();
        if (adapter != null)
        {
            AgreementHost listener = adapter.getListener();
            if (listener != null)
            {
                ((AgreementFragment) listener).notifyAction(action);
            }
        }
    }

    public final void updateLinks()
    {
        CheckboxBaseBinding binding = this.binding;
        AgreementEntry item         = this.item;
        TextView textLabel          = binding.textLabel;
        SpannableString updated     = null;
        // A null item sets null text, clearing the label.
        if (item != null)
        {
            // Replaces the plain URL spans with clickable ones.
            Spanned initial         = item.text;
            UrlClickHandler manager = new UrlClickHandler();
            // Working on a copy leaves the entry's own text untouched while its spans are swapped.
            SpannableString 修改          = new SpannableString(initial);

            int length              = 修改.length();
            URLSpan[] spans         = 修改.getSpans(
                    0,
                    length,
                    URLSpan.class
            );
            int i                   = 0;
            // Each URLSpan is removed, and a ClickableUrlSpan for the same URL is set on the same
            // range; all of them share one UrlClickHandler. The exclusive flags keep text inserted
            // at either edge out of the link.
            while (i < spans.length)
            {
                URLSpan span        = spans[i];
                int spanStart       = 修改.getSpanStart(span);
                int spanStop        = 修改.getSpanEnd(span);
                修改.removeSpan(span);
                i++;
                String url          = span.getURL();
                ClickableUrlSpan updatedSpan = new ClickableUrlSpan(
                        url,
                        manager
                );
                修改.setSpan(
                        updatedSpan,
                        spanStart,
                        spanStop,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
            updated = 修改;
        }
        textLabel.setText(updated);
    }

    public static void toggleChecked(View view, AgreementRowHolder holder)
    {
        CheckBox checkBox   = (CheckBox) view;
        AgreementEntry item = holder.item;
        // Rows with no item ignore taps.
        if (item == null)
        {
            return;
        }
        AgreementAdapter adapter = Utilities.unwrapObject(holder.hostRef);
        if (adapter != null)
        {
            AgreementHost listener = adapter.getListener();
            if (listener != null)
            {
                // The stored flag decides the direction: a checked row becomes unchecked and is
                // deselected, and an unchecked row becomes checked and is selected. The holder is
                // updated before the listener is told.
                if (holder.checked)
                {
                    holder.setChecked(false);
                    ((AgreementFragment)listener).deselectItem(item);
                }
                else
                {
                    holder.setChecked(true);
                    ((AgreementFragment)listener).selectItem(item);
                }
            }
        }
    }
}
