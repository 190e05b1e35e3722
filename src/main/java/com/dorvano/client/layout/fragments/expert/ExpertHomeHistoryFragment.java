/*
 * Lists the recently used session codes in a read-only list. onCreateView reads the JSON array
 * from PersistenceManager.getLastSessionCodes and keeps entries that have a customer_code and a
 * parsable date. It turns each kept entry into a LocaleInfo row and hands the rows to an
 * ExpertHistoryAdapter on the binding's RecyclerView. The header shows titles from string
 * resources with its input field disabled, and navigation stays hidden.
 */
package com.dorvano.client.layout.fragments.expert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.expert.IndicatorFragment;
import com.dorvano.client.R;
import com.dorvano.client.databinding.ExpertNumpadHeaderLayoutBinding;
import com.dorvano.client.databinding.ListBindingBase;
import com.dorvano.client.layout.adapters.ExpertHistoryAdapter;
import com.dorvano.data.LocaleInfo;
import com.dorvano.data.SessionCode;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;

import utils.DateFormatter;
import utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpertHomeHistoryFragment extends IndicatorFragment implements ExpertMarker {
    
    private RecyclerView historyList;
    /**
     * Both bindings are set in onCreateView; the header binding is the list header of the main
     * one.
     */
    private ListBindingBase binding = null;
    private ExpertNumpadHeaderLayoutBinding headerBinding = null;
    private ExpertHistoryAdapter historyAdapter;
    private final RecyclerView unusedList = null;

    @Override
    public final String getFragmentTag() {
        return "ExpertHomeHistoryFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = (ListBindingBase) DataBindingUtil.inflate(inflater, R.layout.expert_home_history_fragment, container, false);
        this.headerBinding = this.binding.listHeader;
        this.headerBinding.setEmptyTitle(z().getString(R.string.operator_session_code_field_empty_title));
        this.headerBinding.setTitle(z().getString(R.string.operator_session_code_list_field_title));
        // The header's input field is disabled, so the header only shows its titles.
        this.binding.listHeader.inputField.setEnabled(false);

        this.historyList = this.binding.recyclerView;

        ArrayList localeList = new ArrayList();

        int lastCallCodePersistenceID = PersistenceStore.NONE;
        JSONArray lastCallCodes = PersistenceManager.getLastSessionCodes();
        // A missing array counts as zero entries, giving an empty list.
        int callCodeCount = lastCallCodes != null ? lastCallCodes.length() : 0;
        List<SessionCode> callCodes = new ArrayList<>(callCodeCount);
        for (int index = 0; index < callCodeCount; ++index) {
            // An entry is skipped when it is not an object, lacks customer_code, or has a date
            // string that is missing or parses to null; text may be absent and then stays null.
            SessionCode sessionCode = null;
            JSONObject callCodeObject = JsonUtils.getObject(lastCallCodes, index);
            if (callCodeObject != null) {
                String customerCode = JsonUtils.getString(callCodeObject, "customer_code", null);
                if (customerCode != null) {
                    Date date = DateFormatter.parse(JsonUtils.getString(callCodeObject, "date", null));
                    if (date != null) {
                        String text = JsonUtils.getString(callCodeObject, "text", null);
                        sessionCode = new SessionCode(customerCode, date, text);
                    }
                }
            }
            if (sessionCode != null) {
                callCodes.add(sessionCode);
            }
        }
        List<SessionCode> list = callCodes != null ? callCodes : Collections.EMPTY_LIST;
        for (SessionCode callCode : list) {
            // Each kept code becomes a LocaleInfo row with the code as code and its text as
            // display name, in the JSON array's order.
            LocaleInfo localeInfo = new LocaleInfo();
            localeInfo.setCode(callCode.code);
            localeInfo.setDisplayName(callCode.text);
            localeList.add(localeInfo);
        }
        this.historyAdapter = new ExpertHistoryAdapter(localeList, this);
        this.historyList.setAdapter(this.historyAdapter);
        return this.binding.getRoot();
    }

    @Override
    public final void setNavigationVisible(boolean visible) {
        super.setNavigationVisible(false);
    }
    
}
