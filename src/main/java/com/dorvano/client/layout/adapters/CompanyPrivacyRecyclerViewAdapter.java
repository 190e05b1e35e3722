/*
 * Shows the summary items of a PrivacyInfo as rows, each with a checkbox and HTML text.
 * setPrivacyInfo copies the items into _recyclerData and refreshes the list. Each bind hands a
 * Holder its index, item and owner, and the Holder writes to its views only when a value actually
 * changes. A checkbox tap stores the new state in the PrivacyItem and notifies the Delegate, and a
 * link tap goes to Delegate.openURLString. The adapter holds the delegate and the RecyclerView,
 * which is set only while attached, through weak references. When WearML is ready, each checkbox
 * registers a voice command made of an allow or deny word and its 1-based row number.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.WearML;
import com.dorvano.client.layout.DefensiveURLSpan;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.TextViewLinkHandler;
import com.dorvano.data.PrivacyInfo;
import com.dorvano.data.PrivacyItem;
import com.dorvano.logs.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CompanyPrivacyRecyclerViewAdapter
        extends RecyclerView.Adapter<CompanyPrivacyRecyclerViewAdapter.Holder>
{
    private PrivacyInfo _privacyInfo;
    /**
     * The reference is weak, so the delegate must be held strongly elsewhere. Otherwise callbacks
     * stop without any error.
     */
    private WeakReference<Delegate> _delegate;
    private WeakReference<RecyclerView> _recyclerView;
    private final List<PrivacyItem> _recyclerData = new ArrayList<>();

    /* Public Properties ******************************************************/

    public PrivacyInfo getPrivacyInfo() {
        return _privacyInfo;
    }

    public void setPrivacyInfo(final PrivacyInfo value) {
        // The comparison is by reference, so passing the same object again after changing its
        // items does not reload the rows.
        if (_privacyInfo == value)
            return;

        _privacyInfo = value;

        reloadData();
    }

    private List<PrivacyItem> getRecyclerData() {
        return _recyclerData;
    }

    public Delegate getDelegate() {
        return (_delegate == null) ? null : _delegate.get();
    }

    public void setDelegate(final Delegate value) {
        _delegate = (value == null) ? null : new WeakReference<>(value);
    }

    protected RecyclerView getRecyclerView() {
        return (_recyclerView == null) ? null : _recyclerView.get();
    }

    protected void setRecyclerView(final RecyclerView value) {
        _recyclerView = (value == null) ? null : new WeakReference<>(value);
    }

    /* Public Methods *********************************************************/

    private void reloadData() {
        final List<PrivacyItem> recyclerData = getRecyclerData();

        // The list is cleared first, so a null PrivacyInfo leaves the adapter empty.
        recyclerData.clear();

        final PrivacyInfo privacyInfo = getPrivacyInfo();

        // getSummaryItems returns an array. Its element references are copied into the adapter's
        // own list, so the holders tick the same PrivacyItem objects.
        if (null != privacyInfo)
            recyclerData.addAll(Arrays.asList(privacyInfo.getSummaryItems()));

        this.notifyDataSetChanged();
    }

    /**
     * Reapplies colors only to rows on screen. A holder gets its colors in setOwner when it is
     * first bound to this adapter.
     */
    public void updateLayout() {
        final RecyclerView recyclerView = getRecyclerView();

        if (null == recyclerView)
            return;

        /* This is unfortunately not an property of the base RecyclerView: */
        final RecyclerView.LayoutManager rawLayoutManager = recyclerView.getLayoutManager();

        // Only LinearLayoutManager exposes the first and last visible positions.
        if (!(rawLayoutManager instanceof LinearLayoutManager))
            return;

        final LinearLayoutManager layoutManager = ((LinearLayoutManager)rawLayoutManager);

        int minIndex = layoutManager.findFirstVisibleItemPosition();

        if (RecyclerView.NO_POSITION == minIndex)
            return;

        int maxIndex = layoutManager.findLastVisibleItemPosition();

        if (RecyclerView.NO_POSITION == maxIndex)
            return;

        // Puts the two ends in ascending order so the loop below always runs from low to high.
        if (minIndex > maxIndex) {
            final int temp = minIndex;

            minIndex = maxIndex;
            maxIndex = temp;
        }

        for (int index = minIndex; index <= maxIndex; ++index) {
            final RecyclerView.ViewHolder rawViewHolder =
                    recyclerView.findViewHolderForAdapterPosition(index);

            // A position with no bound holder returns null and is skipped.
            if (!(rawViewHolder instanceof Holder))
                continue;

            ((Holder)rawViewHolder).updateLayout();
        }
    }

    /* Public Methods from / for Sub- / Superclass ****************************/

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        setRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull final RecyclerView recyclerView) {
        setRecyclerView(null);

        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return getRecyclerData().size();
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int index) {
        // The index and item are set before the owner, so the updateLayout call that setOwner
        // makes sees a filled-in row.
        holder.setIndex(index);
        holder.setItem(getRecyclerData().get(index));

        holder.setOwner(this);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new Holder(inflater.inflate(R.layout.row_company_privacy, parent, false));
    }

    /* Public Types ***********************************************************/

    public interface Delegate {

        void onPrivacyItemCheckBoxClicked(
                @NonNull final CompanyPrivacyRecyclerViewAdapter sender,
                @NonNull final PrivacyItem item);

        void openURLString(
                @NonNull final CompanyPrivacyRecyclerViewAdapter sender,
                @Nullable final String urlString);
    }

    protected static class Holder
            extends RecyclerView.ViewHolder
    {
        /**
         * The reference is weak so that a recycled holder does not keep an old adapter alive.
         */
        private WeakReference<CompanyPrivacyRecyclerViewAdapter> _owner;

        private PrivacyItem _item;
        private int _index;
        private String _text;
        /**
         * Mirrors the checkbox state and picks the wording of the voice command.
         */
        private boolean _selected;

        private CheckBox _checkBox;
        private TextView _textView;

        /* Public Properties ******************************************/

        public int getIndex() {
            return _index;
        }

        public void setIndex(final int value) {
            // _index starts at 0. The first binding to position 0 therefore does not re-register
            // the voice command, which was already registered in the constructor with the same
            // number.
            if (_index == value)
                return;

            _index = value;

            /* The voice command contains the index: */
            updateCheckBoxVoiceCommand();
        }

        public PrivacyItem getItem() {
            return _item;
        }

        public void setItem(final PrivacyItem value) {
            // The comparison is by reference, so a holder rebound to the same PrivacyItem does not
            // re-read isTicked or getText. value must be non-null.
            if (_item == value)
                return;

            _item = value;

            setSelected(value.isTicked());
            setText(value.getText());
        }

        private boolean isSelected() {
            return _selected;
        }

        private void setSelected(final boolean value) {
            // _selected starts false, so binding an unticked item makes no change to the view.
            if (_selected == value)
                return;

            _selected = value;

            final CheckBox checkBox = getCheckBox();

            if (null != checkBox)
                checkBox.setChecked(_selected);

            /* The voice command offers the opposite of the selection: */
            updateCheckBoxVoiceCommand();
        }

        private Spanned getHTMLText() {
            return (null == _text) ? null : Html.fromHtml(_text);
        }

        private String getText() {
            return _text;
        }

        private void setText(final String value) {
            // TextUtils.equals treats two nulls as equal and tolerates null on either side.
            if (TextUtils.equals(_text, value))
                return;

            _text = value;

            final TextView textView = getTextView();

            if (null == textView)
                return;

            textView.setText(getHTMLText());

            // setText creates new URL spans, so they must be replaced again after every change of
            // text.
            applyDefensiveSpans();
        }

        public CompanyPrivacyRecyclerViewAdapter getOwner() {
            return (_owner == null) ? null : _owner.get();
        }

        public void setOwner(final CompanyPrivacyRecyclerViewAdapter value) {
            // Passing null only drops the reference. A non-null owner triggers updateLayout, but
            // only when it differs from the current one.
            if (getOwner() == value)
                return;

            _owner = (value == null) ? null : new WeakReference<>(value);

            if (value == null)
                return;

            updateLayout();
        }

        protected CheckBox getCheckBox() {
            return _checkBox;
        }

        protected TextView getTextView() {
            return _textView;
        }

        /* Construction / Destruction *********************************/

        public Holder(final View itemView) {
            super(itemView);

            final CheckBox checkBox = itemView.findViewById(R.id.checkbox);

            if (null != checkBox) {
                // The CheckBox has already flipped its checked state when onClick runs, so
                // toggleCheckBoxSelection reads the new state.
                checkBox.setOnClickListener((View v) -> toggleCheckBoxSelection());
                // Shows keyboard or voice focus with a dark gray background.
                checkBox.setOnFocusChangeListener((View v, boolean hasFocus) ->
                        v.setBackgroundColor(hasFocus ? Color.DKGRAY : Color.TRANSPARENT));

                checkBox.setSelected(isSelected());

                _checkBox = checkBox;
            }

            final TextView textView = itemView.findViewById(R.id.text_view);

            if (null != textView) {
                textView.setMovementMethod(new TextViewLinkHandler() {
                    @Override
                    public void onLinkClick(final String url) {
                        // Link clicks with an empty URL are dropped before they reach the
                        // delegate.
                        if (!url.equals(""))
                            Holder.this.openURLString(url);
                    }
                });

                // _text is still null during construction, so the text view starts empty until
                // setItem supplies text.
                textView.setText(getHTMLText());

                _textView = textView;
            }

            applyDefensiveSpans();

            // Before the first binding this registers the allow word with row number 1, because
            // _index is 0 and _selected is false.
            updateCheckBoxVoiceCommand();
        }

        /* Private Methods ********************************************/

        private void openURLString(final String urlString) {
            final CompanyPrivacyRecyclerViewAdapter owner = getOwner();

            if (null == owner)
                return;

            final Delegate delegate = owner.getDelegate();

            if (null == delegate)
                return;

            delegate.openURLString(owner, urlString);
        }

        private void toggleCheckBoxSelection() {
            final CheckBox checkBox = getCheckBox();

            if (null == checkBox)
                return;

            // setSelected sees the same value that the CheckBox already shows, so only _selected
            // and the voice command change.
            final boolean selected = checkBox.isChecked();

            setSelected(selected);

            final PrivacyItem item = getItem();

            if (null == item)
                return;

            // Writes the new state into the shared PrivacyItem, so a later rebind and the
            // PrivacyInfo both reflect it.
            item.setTicked(selected);

            final CompanyPrivacyRecyclerViewAdapter owner = getOwner();

            if (null == owner)
                return;

            final Delegate delegate = owner.getDelegate();

            if (null == delegate)
                return;

            delegate.onPrivacyItemCheckBoxClicked(owner, item);
        }

        private void applyDefensiveSpans() {
            final TextView textView = getTextView();

            if (null == textView)
                return;

            final CharSequence text = textView.getText();

            // Only a SpannableString is rewritten. Any other CharSequence keeps its original
            // spans.
            if (!(text instanceof SpannableString))
                return;

            final SpannableString spannableString = (SpannableString)text;

            /* Replace every URL span with a defensive one: */
            final URLSpan[] spans = spannableString.getSpans(0, spannableString.length(),
                    URLSpan.class);

            // Each URLSpan is removed and replaced by a DefensiveURLSpan over the same start and
            // end, with the same URL and flags 0.
            for (final URLSpan currentSpan : spans) {
                final int spanStart = spannableString.getSpanStart(currentSpan);
                final int spanEnd = spannableString.getSpanEnd(currentSpan);

                spannableString.removeSpan(currentSpan);
                spannableString.setSpan(new DefensiveURLSpan(currentSpan.getURL()),
                        spanStart, spanEnd, 0);
            }
        }

        /* Public Methods *********************************************/

        public void updateLayout() {
            // Colors are applied only with an owner, an attached RecyclerView and its context. If
            // any is missing, the current colors stay.
            final CompanyPrivacyRecyclerViewAdapter owner = getOwner();

            if (null == owner)
                return;

            final RecyclerView recyclerView = owner.getRecyclerView();

            if (null == recyclerView)
                return;

            final Context context = recyclerView.getContext();

            if (null == context)
                return;

            final LayoutResourcesFactory layoutResourcesFactory = LayoutResourcesFactory
                    .getSharedInstance();

            // Each color is fetched in its own try block so that one failed lookup does not
            // prevent the others.
            int textColor = 0;
            int linkColor = 0;
            int checkboxTintColor = 0;
            boolean textColorSet = false;
            boolean linkColorSet = false;
            boolean checkboxTintSet = false;

            try {
                checkboxTintColor = layoutResourcesFactory.getCheckboxTintColor(context);
                checkboxTintSet = true;
            } catch (NullPointerException | Resources.NotFoundException e) {
                Logger.logError(this, "Failed to get checkbox tint color.", e);
                checkboxTintSet = false;
            }

            try {
                textColor = layoutResourcesFactory.getTextColor(context);
                textColorSet = true;
            } catch (NullPointerException | Resources.NotFoundException e) {
                Logger.logError(this, "Failed to get text color.", e);
                textColorSet = false;
            }

            try {
                // Link text uses the title text color, not a separate link color.
                linkColor = layoutResourcesFactory.getTitleTextColor(context);
                linkColorSet = true;
            } catch (NullPointerException | Resources.NotFoundException e) {
                Logger.logError(this, "Failed to get link text color.", e);
                linkColorSet = false;
            }

            final TextView textView = getTextView();

            if (null != textView) {
                if (textColorSet)
                    textView.setTextColor(textColor);

                if (linkColorSet)
                    textView.setLinkTextColor(linkColor);
            }

            // setButtonTintList requires API 21. On older versions the text colors above are still
            // applied, but the checkbox keeps its default tint.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                return;

            final CheckBox checkBox = getCheckBox();

            if (null != checkBox && checkboxTintSet) {
                // A single empty state set matches every state, so the checkbox gets one tint
                // whether it is checked, focused or pressed.
                final int[][] checkboxStates = {
                        new int[]{}
                };

                final int[] checkboxColors = {
                        checkboxTintColor
                };

                checkBox.setButtonTintList(new ColorStateList(checkboxStates, checkboxColors));

            }
        }

        private void updateCheckBoxVoiceCommand() {
            // Nothing is registered unless WearML support is ready.
            if (!AppGlobals.SMARTGLASSES_WEARML_READY)
                return;

            final CheckBox checkBox = getCheckBox();

            if (null == checkBox)
                return;

            final Context context = checkBox.getContext();

            if (null == context)
                return;

            // Offers the action opposite to the current state, with the row number. For example, a
            // ticked item at index 2 registers the deny string followed by " 3".
            WearML.registerVoiceCommand(checkBox, String.format(Locale.getDefault(), "%s %d",
                    context.getString((isSelected()) ? R.string.general_deny : R.string.general_allow),
                    getIndex() + 1));
        }
    }
}
