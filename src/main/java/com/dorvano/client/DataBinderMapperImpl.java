/*
 * Turns a layout resource id and a tagged view into a binding object, for the 64 layouts listed in
 * the static table. The table maps each layout id to a code from 1 to 64. b reads that code,
 * checks the view's tag against the one string expected for that layout, and constructs the
 * matching binding class. It returns null for layouts outside the table. c applies only the tag
 * presence check to the first view of an array, and collectDependencies returns one more mapper
 * from the data binding library's base adapters package.
 */
package com.dorvano.client;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.databinding.AssistanceHudFragmentBindingImpl;
import com.dorvano.client.databinding.BandwidthBinding;
import com.dorvano.client.databinding.ChatListBinding;
import com.dorvano.client.databinding.ChatRoomBinding;
import com.dorvano.client.databinding.CheckboxItemBinding;
import com.dorvano.client.databinding.CustomerAssistanceFeedbackFragmentBinding;
import com.dorvano.client.databinding.CustomerAssistanceQueueFragmentBinding;
import com.dorvano.client.databinding.CustomerHomeBinding;
import com.dorvano.client.databinding.CustomerIdentitySharingBinding;
import com.dorvano.client.databinding.CustomerSignInEmailBinding;
import com.dorvano.client.databinding.EmailEntryBinding;
import com.dorvano.client.databinding.ForgotPasswordBindingImpl;
import com.dorvano.client.databinding.LoginOptionsBindingImpl;
import com.dorvano.client.databinding.PreviewBinding;
import com.dorvano.client.databinding.SettingsBinding;
import com.dorvano.client.databinding.TextBinding;
import com.dorvano.client.databinding.GestureViewBinding;
import com.dorvano.client.databinding.WebViewBinding;
import com.dorvano.client.databinding.TextLabelBinding;
import com.dorvano.client.databinding.SearchListBindingImpl;
import com.dorvano.client.databinding.TitleTextBindingImpl;
import com.dorvano.client.databinding.RowHeightBindingImpl;
import com.dorvano.client.databinding.ImageTextButtonBinding;
import com.dorvano.client.databinding.SearchBinding;
import com.dorvano.client.databinding.WearmlItemBinding;
import com.dorvano.client.databinding.ListItemBinding;
import com.dorvano.client.databinding.AssistanceDialogBinding;
import com.dorvano.client.databinding.CustomerCardBinding;
import com.dorvano.client.databinding.ListBinding;
import com.dorvano.client.databinding.ContactItemBinding;
import com.dorvano.client.databinding.ValidateBinding;
import com.dorvano.client.databinding.NameFormBinding;
import com.dorvano.client.databinding.DrawerBinding;
import com.dorvano.client.databinding.SharingSettingsBinding;
import com.dorvano.client.databinding.ExpertListBinding;
import com.dorvano.client.databinding.ExpertSessionCodesBinding;
import com.dorvano.client.databinding.SessionCodeBinding;
import com.dorvano.client.databinding.ExpertNumpadHeaderBinding;
import com.dorvano.client.databinding.ExpertNumpadLayoutBinding;
import com.dorvano.client.databinding.ExpertNumpadHeaderLayoutBinding;
import com.dorvano.client.databinding.SignInBindingImpl;
import com.dorvano.client.databinding.ExpertSignInBinding;
import com.dorvano.client.databinding.UserItemBinding;
import com.dorvano.client.databinding.BoardViewBinding;
import com.dorvano.client.databinding.ActivityIndicatorBinding;
import com.dorvano.client.databinding.LabelBinding;
import com.dorvano.client.databinding.ContainerBinding;
import com.dorvano.client.databinding.ContainerBinding2;
import com.dorvano.client.databinding.ImageMessageContentBinding;
import com.dorvano.client.databinding.RowChatRoomMessageContentMetadataBinding;
import com.dorvano.client.databinding.RowChatRoomMessageContentQuoteBinding;
import com.dorvano.client.databinding.TranslatedMessageBindingImpl;
import com.dorvano.client.databinding.ChatMessageBindingImpl;
import com.dorvano.client.databinding.VideoCallBinding;
import com.dorvano.client.databinding.FragmentHomeOperatorRecentSessionCodesBindingImpl;
import com.dorvano.client.databinding.FragmentHomeOperatorSessionCodeBindingImpl;
import com.dorvano.client.databinding.FragmentHomeOperatorSessionCodeKeyboardBindingImpl;
import com.dorvano.client.databinding.FragmentLoginOperatorBindingImpl;
import com.dorvano.client.databinding.FragmentRecoverPswOperatorBindingImpl;
import com.dorvano.client.databinding.HeaderStartNewAssistanceBinding;
import com.dorvano.client.databinding.OperatorCustomerInvitationBindingImpl;
import com.dorvano.client.databinding.OperatorHomeFragmentBindingImpl;
import com.dorvano.client.databinding.RowRecentSessionCodesListBindingImpl;
import com.google.android.gms.internal.measurement.t3_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps layout resource ids to internal codes and creates the generated binding for a tagged layout view.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Codes run from 1 to 64 with no gaps, in the same order as the layouts in the static table.
     * They must stay above 0, because 0 is what the lookup returns for a layout it does not hold.
     * The value of each code also decides which block of the switch in b handles it.
     */
    private static final int AGREEMENT_FRAGMENT_CODE = 1;
    /**
     * Codes 1 to 54 follow the alphabetical order of their layout names, from agreement_fragment
     * to zoomable_layout. Inserting a layout in that order means renumbering every later constant,
     * its put and its case in b, because those cases use bare numbers rather than these names.
     */
    private static final int AGREEMENT_HEADER_CODE = 2;
    private static final int AGREEMENT_ROW_CODE = 3;
    private static final int ASSISTANCE_ACTIVITY_CODE = 4;
    private static final int ASSISTANCE_BANDWIDTH_BAR_CODE = 5;
    /**
     * Code 6 is the only code in block 0 whose binding is built with a leading null argument
     * before the view.
     */
    private static final int ASSISTANCE_HUD_FRAGMENT_CODE = 6;
    private static final int CHAT_ROOM_FRAGMENT_CODE = 7;
    private static final int CUSTOMER_ASSISTANCE_FEEDBACK_FRAGMENT_CODE = 8;
    private static final int CUSTOMER_ASSISTANCE_QUEUE_FRAGMENT_CODE = 9;
    private static final int CUSTOMER_ASSISTANCE_QUEUE_SELECTION_FRAGMENT_CODE = 10;
    private static final int CUSTOMER_ASSISTANCE_QUEUE_SELECTION_ROW_HEADER_CODE = 11;
    private static final int CUSTOMER_ASSISTANCE_QUEUE_SELECTION_ROW_SECTION_HEADER_CODE = 12;
    private static final int CUSTOMER_ASSISTANCE_QUEUE_SELECTION_ROW_SECTION_ITEM_CODE = 13;
    private static final int CUSTOMER_COMPANY_SELECTION_FRAGMENT_CODE = 14;
    private static final int CUSTOMER_COMPANY_SELECTION_ROW_CODE = 15;
    private static final int CUSTOMER_HOME_FRAGMENT_CODE = 16;
    private static final int CUSTOMER_HOME_FRAGMENT_ACCOUNT_AREA_CODE = 17;
    private static final int CUSTOMER_HOME_FRAGMENT_DIRECT_SUPPORT_AREA_CODE = 18;
    private static final int CUSTOMER_HOME_FRAGMENT_PHONE_SUPPORT_AREA_CODE = 19;
    private static final int CUSTOMER_IDENTITY_SELECTION_FRAGMENT_CODE = 20;
    private static final int CUSTOMER_IDENTITY_SELECTION_ROW_CODE = 21;
    private static final int CUSTOMER_IDENTITY_SHARING_FRAGMENT_CODE = 22;
    private static final int CUSTOMER_SIGN_IN_EMAIL_FRAGMENT_CODE = 23;
    private static final int CUSTOMER_SIGN_IN_EMAIL_PASSWORD_RECOVERY_FRAGMENT_CODE = 24;
    private static final int CUSTOMER_SIGN_IN_MODE_SELECTION_FRAGMENT_CODE = 25;
    private static final int CUSTOMER_SIGN_UP_EMAIL_CHECK_FRAGMENT_CODE = 26;
    private static final int CUSTOMER_SIGN_UP_EMAIL_VALIDATION_FRAGMENT_CODE = 27;
    private static final int CUSTOMER_SIGN_UP_FRAGMENT_CODE = 28;
    private static final int DRAWER_ACTIVITY_CODE = 29;
    private static final int EXPERT_CUSTOMER_INVITATION_FRAGMENT_CODE = 30;
    private static final int EXPERT_HOME_FRAGMENT_CODE = 31;
    private static final int EXPERT_HOME_HISTORY_FRAGMENT_CODE = 32;
    private static final int EXPERT_HOME_HISTORY_ROW_CODE = 33;
    private static final int EXPERT_HOME_KEYBOARD_FRAGMENT_CODE = 34;
    private static final int EXPERT_NUMPAD_CODE = 35;
    private static final int EXPERT_NUMPAD_HEADER_CODE = 36;
    private static final int EXPERT_SIGN_IN_FRAGMENT_CODE = 37;
    private static final int EXPERT_SIGN_IN_PASSWORD_RECOVERY_FRAGMENT_CODE = 38;
    private static final int FRAGMENT_HOME_WEB_CODE = 39;
    private static final int FRAGMENT_USER_CODE = 40;
    private static final int IMAGE_EDITOR_ACTIVITY_CODE = 41;
    private static final int PREFERENCE_ACTIVITY_CODE = 42;
    private static final int ROW_CHAT_ROOM_HEADER_CODE = 43;
    private static final int ROW_CHAT_ROOM_MESSAGE_CONTAINER_INCOMING_CODE = 44;
    private static final int ROW_CHAT_ROOM_MESSAGE_CONTAINER_OUTGOING_CODE = 45;
    private static final int ROW_CHAT_ROOM_MESSAGE_CONTENT_IMAGE_CODE = 46;
    private static final int ROW_CHAT_ROOM_MESSAGE_CONTENT_METADATA_CODE = 47;
    private static final int ROW_CHAT_ROOM_MESSAGE_CONTENT_QUOTE_CODE = 48;
    private static final int ROW_CHAT_ROOM_MESSAGE_CONTENT_TEXT_CODE = 49;
    /**
     * This is the last code of block 0, because (50 - 1) / 50 is 0, so its case sits in the first
     * inner switch of b.
     */
    private static final int ROW_CHAT_ROOM_MESSAGE_CONTENT_WORKFLOW_CODE = 50;
    /**
     * This is the first code of block 1, because (51 - 1) / 50 is 1. Renumbering a layout across
     * the 50/51 boundary means moving its case from one inner switch to the other.
     */
    private static final int SETTINGS_FRAGMENT_CODE = 51;
    private static final int TOOLBAR_PREVIEW_CONTAINER_CODE = 52;
    private static final int WELCOME_FRAGMENT_CODE = 53;
    private static final int ZOOMABLE_LAYOUT_CODE = 54;
    // The operator's layouts, whose bindings the operator screens inflate.
    private static final int FRAGMENT_HOME_OPERATOR_RECENT_SESSION_CODES_CODE = 55;
    /**
     * Codes 55 to 63 run in alphabetical order of layout name again, as a second group after 54.
     * Code 64 is appended after them, outside that order.
     */
    private static final int FRAGMENT_HOME_OPERATOR_SESSION_CODE_CODE = 56;
    private static final int FRAGMENT_HOME_OPERATOR_SESSION_CODE_KEYBOARD_CODE = 57;
    private static final int FRAGMENT_LOGIN_OPERATOR_CODE = 58;
    private static final int FRAGMENT_RECOVER_PSW_OPERATOR_CODE = 59;
    /**
     * Code 60 sits among the operator codes, but its binding is built from the view alone, unlike
     * codes 55 to 59 and 61 to 64.
     */
    private static final int HEADER_START_NEW_ASSISTANCE_CODE = 60;
    private static final int OPERATOR_CUSTOMER_INVITATION_CODE = 61;
    private static final int OPERATOR_HOME_FRAGMENT_CODE = 62;
    private static final int ROW_RECENT_SESSION_CODES_LIST_CODE = 63;
    // The customer's session code screen has the operator's views and binding.
    private static final int FRAGMENT_HOME_CUSTOMER_SESSION_CODE_CODE = 64;

    /**
     * The initial capacity of 64 matches the number of entries put below, and SparseIntArray grows
     * past it if more are added. The table is filled once during class initialization and is only
     * read afterwards.
     */
    private static final SparseIntArray LAYOUT_ID_TO_CODE = new SparseIntArray(64);

    static {
        // Each put pairs one layout resource id with its code. The ids are distinct resources, so
        // no put overwrites an earlier one and the table ends with 64 keys. A repeated id would
        // silently keep only the last code put for it.
        LAYOUT_ID_TO_CODE.put(R.layout.agreement_fragment, AGREEMENT_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.agreement_header, AGREEMENT_HEADER_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.agreement_row, AGREEMENT_ROW_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.assistance_activity, ASSISTANCE_ACTIVITY_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.assistance_bandwidth_bar, ASSISTANCE_BANDWIDTH_BAR_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.assistance_hud_fragment, ASSISTANCE_HUD_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.chat_room_fragment, CHAT_ROOM_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_assistance_feedback_fragment, CUSTOMER_ASSISTANCE_FEEDBACK_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_assistance_queue_fragment, CUSTOMER_ASSISTANCE_QUEUE_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_assistance_queue_selection_fragment, CUSTOMER_ASSISTANCE_QUEUE_SELECTION_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_assistance_queue_selection_row_header, CUSTOMER_ASSISTANCE_QUEUE_SELECTION_ROW_HEADER_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_assistance_queue_selection_row_section_header, CUSTOMER_ASSISTANCE_QUEUE_SELECTION_ROW_SECTION_HEADER_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_assistance_queue_selection_row_section_item, CUSTOMER_ASSISTANCE_QUEUE_SELECTION_ROW_SECTION_ITEM_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_company_selection_fragment, CUSTOMER_COMPANY_SELECTION_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_company_selection_row, CUSTOMER_COMPANY_SELECTION_ROW_CODE);
        // Codes 16 to 19 cover the customer home layout and its three area layouts, and each area
        // has its own code, tag and binding class.
        LAYOUT_ID_TO_CODE.put(R.layout.customer_home_fragment, CUSTOMER_HOME_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_home_fragment_account_area, CUSTOMER_HOME_FRAGMENT_ACCOUNT_AREA_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_home_fragment_direct_support_area, CUSTOMER_HOME_FRAGMENT_DIRECT_SUPPORT_AREA_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_home_fragment_phone_support_area, CUSTOMER_HOME_FRAGMENT_PHONE_SUPPORT_AREA_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_identity_selection_fragment, CUSTOMER_IDENTITY_SELECTION_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_identity_selection_row, CUSTOMER_IDENTITY_SELECTION_ROW_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_identity_sharing_fragment, CUSTOMER_IDENTITY_SHARING_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_sign_in_email_fragment, CUSTOMER_SIGN_IN_EMAIL_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_sign_in_email_password_recovery_fragment, CUSTOMER_SIGN_IN_EMAIL_PASSWORD_RECOVERY_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_sign_in_mode_selection_fragment, CUSTOMER_SIGN_IN_MODE_SELECTION_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_sign_up_email_check_fragment, CUSTOMER_SIGN_UP_EMAIL_CHECK_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_sign_up_email_validation_fragment, CUSTOMER_SIGN_UP_EMAIL_VALIDATION_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.customer_sign_up_fragment, CUSTOMER_SIGN_UP_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.drawer_activity, DRAWER_ACTIVITY_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.expert_customer_invitation_fragment, EXPERT_CUSTOMER_INVITATION_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.expert_home_fragment, EXPERT_HOME_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.expert_home_history_fragment, EXPERT_HOME_HISTORY_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.expert_home_history_row, EXPERT_HOME_HISTORY_ROW_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.expert_home_keyboard_fragment, EXPERT_HOME_KEYBOARD_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.expert_numpad, EXPERT_NUMPAD_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.expert_numpad_header, EXPERT_NUMPAD_HEADER_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.expert_sign_in_fragment, EXPERT_SIGN_IN_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.expert_sign_in_password_recovery_fragment, EXPERT_SIGN_IN_PASSWORD_RECOVERY_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.fragment_home_web, FRAGMENT_HOME_WEB_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.fragment_user, FRAGMENT_USER_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.image_editor_activity, IMAGE_EDITOR_ACTIVITY_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.preference_activity, PREFERENCE_ACTIVITY_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.row_chat_room_header, ROW_CHAT_ROOM_HEADER_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.row_chat_room_message_container_incoming, ROW_CHAT_ROOM_MESSAGE_CONTAINER_INCOMING_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.row_chat_room_message_container_outgoing, ROW_CHAT_ROOM_MESSAGE_CONTAINER_OUTGOING_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.row_chat_room_message_content_image, ROW_CHAT_ROOM_MESSAGE_CONTENT_IMAGE_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.row_chat_room_message_content_metadata, ROW_CHAT_ROOM_MESSAGE_CONTENT_METADATA_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.row_chat_room_message_content_quote, ROW_CHAT_ROOM_MESSAGE_CONTENT_QUOTE_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.row_chat_room_message_content_text, ROW_CHAT_ROOM_MESSAGE_CONTENT_TEXT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.row_chat_room_message_content_workflow, ROW_CHAT_ROOM_MESSAGE_CONTENT_WORKFLOW_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.settings_fragment, SETTINGS_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.toolbar_preview_container, TOOLBAR_PREVIEW_CONTAINER_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.welcome_fragment, WELCOME_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.zoomable_layout, ZOOMABLE_LAYOUT_CODE);
        // The second group starts here, in the same order as codes 55 to 63.
        LAYOUT_ID_TO_CODE.put(R.layout.fragment_home_operator_recent_session_codes, FRAGMENT_HOME_OPERATOR_RECENT_SESSION_CODES_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.fragment_home_operator_session_code, FRAGMENT_HOME_OPERATOR_SESSION_CODE_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.fragment_home_operator_session_code_keyboard, FRAGMENT_HOME_OPERATOR_SESSION_CODE_KEYBOARD_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.fragment_login_operator, FRAGMENT_LOGIN_OPERATOR_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.fragment_recover_psw_operator, FRAGMENT_RECOVER_PSW_OPERATOR_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.header_start_new_assistance, HEADER_START_NEW_ASSISTANCE_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.operator_customer_invitation, OPERATOR_CUSTOMER_INVITATION_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.operator_home_fragment, OPERATOR_HOME_FRAGMENT_CODE);
        LAYOUT_ID_TO_CODE.put(R.layout.row_recent_session_codes_list, ROW_RECENT_SESSION_CODES_LIST_CODE);
        // This put comes last to match code 64. Its layout shares a binding class with code 56 in
        // b, so the two entries are told apart only by the tag each expects.
        LAYOUT_ID_TO_CODE.put(R.layout.fragment_home_customer_session_code, FRAGMENT_HOME_CUSTOMER_SESSION_CODE_CODE);
    }

    /**
     * Returns a fresh one-element list on each call, holding the mapper from the data binding
     * library's base adapters package, so the library can register that mapper alongside this one
     * for layouts this table does not hold.
     */
    @Override
    public final List collectDependencies() {
        // A capacity of 1 matches the single element added next.
        ArrayList dependencies = new ArrayList(1);
        // A new mapper instance is created on every call rather than shared between calls.
        dependencies.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return dependencies;
    }

    /**
     * Builds the binding for one view in two stages: the layout id selects a code through the
     * table, then the code picks the tag to expect and the class to construct. It returns null
     * when the layout id is not in the table or the code has no case. It throws RuntimeException
     * when a mapped layout's view has no tag, and IllegalArgumentException when the tag is present
     * but is not the exact expected string. Each successful call returns a new binding object for
     * the given view.
     */
    @Override
    public final ViewDataBinding b(View view, int layoutId) {
        // SparseIntArray keeps its keys sorted and finds them by binary search, so this lookup
        // takes a logarithmic number of steps over the 64 keys.
        int code = LAYOUT_ID_TO_CODE.get(layoutId);
        // SparseIntArray.get returns 0 for a key it does not hold, and every code here is at least
        // 1, so 0 means the layout is not one of the 64 mapped by this class and null is returned.
        // A code constant of 0 or below would make its layout look unknown in the same way.
        if (code <= 0) {
            // Returning here, before the tag is read, means an unmapped layout yields null even
            // when the view has no tag. Swapping this check with the tag check would turn that
            // null into an exception.
            return null;
        }
        // The tag is read once, after the layout is known to be mapped. The same object is then
        // compared by whichever case the code selects.
        Object tag = view.getTag();
        if (tag == null) {
            // Only views of mapped layouts reach this check. A missing tag fails the same way for
            // every such layout, before the code decides which tag string is expected.
            throw new RuntimeException("view must have a tag");
        }
        // Codes are split into blocks of 50
        switch ((code - 1) / 50) {
            // For example, code 7 gives (7 - 1) / 50 = 0 and lands here, while code 51 gives 50 /
            // 50 = 1 and goes to the next outer case. No outer case has a break. This works only
            // because every path inside each inner switch either returns or throws. A path that
            // did neither would fall through into the next block.
            case 0:
                // The inner cases are numeric literals that must equal the code constants, and the
                // constants themselves are not referenced. Renaming a constant therefore changes
                // nothing here, but renumbering one breaks the pairing without any compile error.
                switch (code) {
                    // Every case follows this pattern. The string literal is the receiver of
                    // equals, so a tag that is not a String compares false and is rejected just
                    // like a wrong string.
                    case 1:
                        if ("layout/agreement_fragment_0".equals(tag)) {
                            // The pairing of layout and binding class is set only in these cases,
                            // and the class names do not follow the layout names. To find which
                            // binding a layout receives, follow its code to its case.
                            return new ChatListBinding(view);
                        }
                        // A tag that is present but different is treated as an error rather than
                        // giving null. The caller gets an IllegalArgumentException naming the
                        // layout, never a binding of another layout's class.
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for agreement_fragment is invalid. Received: "));
                    case 2:
                        // Each expected tag is "layout/" followed by the layout name and "_0". The
                        // layout name in the literal and the one in the error text change together
                        // if a layout is renamed.
                        if ("layout/agreement_header_0".equals(tag)) {
                            return new TextLabelBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for agreement_header is invalid. Received: "));
                    case 3:
                        if ("layout/agreement_row_0".equals(tag)) {
                            return new CheckboxItemBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for agreement_row is invalid. Received: "));
                    case 4:
                        if ("layout/assistance_activity_0".equals(tag)) {
                            return new VideoCallBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for assistance_activity is invalid. Received: "));
                    case 5:
                        if ("layout/assistance_bandwidth_bar_0".equals(tag)) {
                            return new BandwidthBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for assistance_bandwidth_bar is invalid. Received: "));
                    case 6:
                        if ("layout/assistance_hud_fragment_0".equals(tag)) {
                            // This constructor takes an extra leading argument, passed as null
                            // here. Every other binding class in block 0 takes only the view.
                            return new AssistanceHudFragmentBindingImpl(null, view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for assistance_hud_fragment is invalid. Received: "));
                    case 7:
                        if ("layout/chat_room_fragment_0".equals(tag)) {
                            return new ChatRoomBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for chat_room_fragment is invalid. Received: "));
                    case 8:
                        if ("layout/customer_assistance_feedback_fragment_0".equals(tag)) {
                            return new CustomerAssistanceFeedbackFragmentBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_assistance_feedback_fragment is invalid. Received: "));
                    case 9:
                        if ("layout/customer_assistance_queue_fragment_0".equals(tag)) {
                            return new CustomerAssistanceQueueFragmentBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_assistance_queue_fragment is invalid. Received: "));
                    // Codes 10 to 13 cover the queue selection layout and its three row layouts,
                    // and each is built with its own binding class from the view alone.
                    case 10:
                        if ("layout/customer_assistance_queue_selection_fragment_0".equals(tag)) {
                            return new SearchListBindingImpl(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_assistance_queue_selection_fragment is invalid. Received: "));
                    case 11:
                        if ("layout/customer_assistance_queue_selection_row_header_0".equals(tag)) {
                            return new TitleTextBindingImpl(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_assistance_queue_selection_row_header is invalid. Received: "));
                    case 12:
                        if ("layout/customer_assistance_queue_selection_row_section_header_0".equals(tag)) {
                            return new RowHeightBindingImpl(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_assistance_queue_selection_row_section_header is invalid. Received: "));
                    case 13:
                        if ("layout/customer_assistance_queue_selection_row_section_item_0".equals(tag)) {
                            return new ImageTextButtonBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_assistance_queue_selection_row_section_item is invalid. Received: "));
                    case 14:
                        if ("layout/customer_company_selection_fragment_0".equals(tag)) {
                            return new SearchBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_company_selection_fragment is invalid. Received: "));
                    case 15:
                        if ("layout/customer_company_selection_row_0".equals(tag)) {
                            return new WearmlItemBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_company_selection_row is invalid. Received: "));
                    case 16:
                        if ("layout/customer_home_fragment_0".equals(tag)) {
                            return new CustomerHomeBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_home_fragment is invalid. Received: "));
                    case 17:
                        if ("layout/customer_home_fragment_account_area_0".equals(tag)) {
                            return new ListItemBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_home_fragment_account_area is invalid. Received: "));
                    case 18:
                        if ("layout/customer_home_fragment_direct_support_area_0".equals(tag)) {
                            return new AssistanceDialogBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_home_fragment_direct_support_area is invalid. Received: "));
                    case 19:
                        if ("layout/customer_home_fragment_phone_support_area_0".equals(tag)) {
                            return new CustomerCardBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_home_fragment_phone_support_area is invalid. Received: "));
                    case 20:
                        if ("layout/customer_identity_selection_fragment_0".equals(tag)) {
                            return new ListBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_identity_selection_fragment is invalid. Received: "));
                    case 21:
                        if ("layout/customer_identity_selection_row_0".equals(tag)) {
                            return new ContactItemBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_identity_selection_row is invalid. Received: "));
                    case 22:
                        if ("layout/customer_identity_sharing_fragment_0".equals(tag)) {
                            return new CustomerIdentitySharingBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_identity_sharing_fragment is invalid. Received: "));
                    case 23:
                        if ("layout/customer_sign_in_email_fragment_0".equals(tag)) {
                            return new CustomerSignInEmailBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_sign_in_email_fragment is invalid. Received: "));
                    case 24:
                        if ("layout/customer_sign_in_email_password_recovery_fragment_0".equals(tag)) {
                            return new ForgotPasswordBindingImpl(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_sign_in_email_password_recovery_fragment is invalid. Received: "));
                    case 25:
                        if ("layout/customer_sign_in_mode_selection_fragment_0".equals(tag)) {
                            return new LoginOptionsBindingImpl(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_sign_in_mode_selection_fragment is invalid. Received: "));
                    case 26:
                        if ("layout/customer_sign_up_email_check_fragment_0".equals(tag)) {
                            return new EmailEntryBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_sign_up_email_check_fragment is invalid. Received: "));
                    case 27:
                        if ("layout/customer_sign_up_email_validation_fragment_0".equals(tag)) {
                            return new ValidateBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_sign_up_email_validation_fragment is invalid. Received: "));
                    case 28:
                        if ("layout/customer_sign_up_fragment_0".equals(tag)) {
                            return new NameFormBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for customer_sign_up_fragment is invalid. Received: "));
                    case 29:
                        if ("layout/drawer_activity_0".equals(tag)) {
                            return new DrawerBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for drawer_activity is invalid. Received: "));
                    case 30:
                        if ("layout/expert_customer_invitation_fragment_0".equals(tag)) {
                            return new SharingSettingsBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for expert_customer_invitation_fragment is invalid. Received: "));
                    case 31:
                        if ("layout/expert_home_fragment_0".equals(tag)) {
                            return new ExpertListBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for expert_home_fragment is invalid. Received: "));
                    case 32:
                        if ("layout/expert_home_history_fragment_0".equals(tag)) {
                            return new ExpertSessionCodesBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for expert_home_history_fragment is invalid. Received: "));
                    case 33:
                        if ("layout/expert_home_history_row_0".equals(tag)) {
                            return new SessionCodeBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for expert_home_history_row is invalid. Received: "));
                    // Codes 34 to 36 use three separate binding classes, so each of these layouts
                    // keeps its own expected tag even where the layout names overlap.
                    case 34:
                        if ("layout/expert_home_keyboard_fragment_0".equals(tag)) {
                            return new ExpertNumpadHeaderBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for expert_home_keyboard_fragment is invalid. Received: "));
                    case 35:
                        if ("layout/expert_numpad_0".equals(tag)) {
                            return new ExpertNumpadLayoutBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for expert_numpad is invalid. Received: "));
                    case 36:
                        if ("layout/expert_numpad_header_0".equals(tag)) {
                            return new ExpertNumpadHeaderLayoutBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for expert_numpad_header is invalid. Received: "));
                    case 37:
                        if ("layout/expert_sign_in_fragment_0".equals(tag)) {
                            return new SignInBindingImpl(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for expert_sign_in_fragment is invalid. Received: "));
                    case 38:
                        if ("layout/expert_sign_in_password_recovery_fragment_0".equals(tag)) {
                            return new ExpertSignInBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for expert_sign_in_password_recovery_fragment is invalid. Received: "));
                    case 39:
                        if ("layout/fragment_home_web_0".equals(tag)) {
                            return new WebViewBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for fragment_home_web is invalid. Received: "));
                    case 40:
                        if ("layout/fragment_user_0".equals(tag)) {
                            return new UserItemBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for fragment_user is invalid. Received: "));
                    case 41:
                        if ("layout/image_editor_activity_0".equals(tag)) {
                            return new BoardViewBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for image_editor_activity is invalid. Received: "));
                    case 42:
                        if ("layout/preference_activity_0".equals(tag)) {
                            return new ActivityIndicatorBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for preference_activity is invalid. Received: "));
                    // Codes 43 to 50 are the chat room row layouts. All eight fall inside block 0,
                    // so they are handled by this one inner switch.
                    case 43:
                        if ("layout/row_chat_room_header_0".equals(tag)) {
                            return new LabelBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for row_chat_room_header is invalid. Received: "));
                    case 44:
                        if ("layout/row_chat_room_message_container_incoming_0".equals(tag)) {
                            return new ContainerBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for row_chat_room_message_container_incoming is invalid. Received: "));
                    case 45:
                        if ("layout/row_chat_room_message_container_outgoing_0".equals(tag)) {
                            // The incoming and outgoing containers, codes 44 and 45, use two
                            // different binding classes. A view tagged for one is rejected under
                            // the other's layout id.
                            return new ContainerBinding2(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for row_chat_room_message_container_outgoing is invalid. Received: "));
                    case 46:
                        if ("layout/row_chat_room_message_content_image_0".equals(tag)) {
                            return new ImageMessageContentBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for row_chat_room_message_content_image is invalid. Received: "));
                    case 47:
                        if ("layout/row_chat_room_message_content_metadata_0".equals(tag)) {
                            return new RowChatRoomMessageContentMetadataBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for row_chat_room_message_content_metadata is invalid. Received: "));
                    case 48:
                        if ("layout/row_chat_room_message_content_quote_0".equals(tag)) {
                            return new RowChatRoomMessageContentQuoteBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for row_chat_room_message_content_quote is invalid. Received: "));
                    case 49:
                        if ("layout/row_chat_room_message_content_text_0".equals(tag)) {
                            return new TranslatedMessageBindingImpl(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for row_chat_room_message_content_text is invalid. Received: "));
                    case 50:
                        if ("layout/row_chat_room_message_content_workflow_0".equals(tag)) {
                            // Code 50 is the highest code this inner switch can receive, since 51
                            // divides into the next block.
                            return new ChatMessageBindingImpl(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for row_chat_room_message_content_workflow is invalid. Received: "));
                    // Block 0 covers codes 1 to 50 and each has a case above, so this default
                    // returns null only if one of those cases is removed.
                    default:
                        return null;
                }
            // This block is reached for codes 51 to 100. It mixes constructor shapes: the operator
            // layouts pass null before the view, while codes 51 to 54 and code 60 pass only the
            // view.
            case 1:
                switch (code) {
                    case 51:
                        if ("layout/settings_fragment_0".equals(tag)) {
                            return new SettingsBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for settings_fragment is invalid. Received: "));
                    case 52:
                        if ("layout/toolbar_preview_container_0".equals(tag)) {
                            return new PreviewBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for toolbar_preview_container is invalid. Received: "));
                    case 53:
                        if ("layout/welcome_fragment_0".equals(tag)) {
                            return new TextBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for welcome_fragment is invalid. Received: "));
                    case 54:
                        if ("layout/zoomable_layout_0".equals(tag)) {
                            return new GestureViewBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for zoomable_layout is invalid. Received: "));
                    case 55:
                        if ("layout/fragment_home_operator_recent_session_codes_0".equals(tag)) {
                            // Like code 6, this class takes a leading argument passed as null. The
                            // same two-argument form is used for codes 55 to 59 and 61 to 64.
                            return new FragmentHomeOperatorRecentSessionCodesBindingImpl(null, view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for fragment_home_operator_recent_session_codes is invalid. Received: "));
                    // Code 56's binding class is also returned for code 64. A change to how this
                    // case constructs it should be made there too, or the two layouts would get
                    // that binding built in different ways.
                    case 56:
                        if ("layout/fragment_home_operator_session_code_0".equals(tag)) {
                            return new FragmentHomeOperatorSessionCodeBindingImpl(null, view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for fragment_home_operator_session_code is invalid. Received: "));
                    case 57:
                        if ("layout/fragment_home_operator_session_code_keyboard_0".equals(tag)) {
                            return new FragmentHomeOperatorSessionCodeKeyboardBindingImpl(null, view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for fragment_home_operator_session_code_keyboard is invalid. Received: "));
                    case 58:
                        if ("layout/fragment_login_operator_0".equals(tag)) {
                            return new FragmentLoginOperatorBindingImpl(null, view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for fragment_login_operator is invalid. Received: "));
                    case 59:
                        if ("layout/fragment_recover_psw_operator_0".equals(tag)) {
                            return new FragmentRecoverPswOperatorBindingImpl(null, view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for fragment_recover_psw_operator is invalid. Received: "));
                    case 60:
                        if ("layout/header_start_new_assistance_0".equals(tag)) {
                            // This is the only binding in the second group built from the view
                            // alone.
                            return new HeaderStartNewAssistanceBinding(view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for header_start_new_assistance is invalid. Received: "));
                    case 61:
                        if ("layout/operator_customer_invitation_0".equals(tag)) {
                            return new OperatorCustomerInvitationBindingImpl(null, view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for operator_customer_invitation is invalid. Received: "));
                    case 62:
                        if ("layout/operator_home_fragment_0".equals(tag)) {
                            return new OperatorHomeFragmentBindingImpl(null, view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for operator_home_fragment is invalid. Received: "));
                    case 63:
                        if ("layout/row_recent_session_codes_list_0".equals(tag)) {
                            return new RowRecentSessionCodesListBindingImpl(null, view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for row_recent_session_codes_list is invalid. Received: "));
                    case 64:
                        if ("layout/fragment_home_customer_session_code_0".equals(tag)) {
                            // This is the same class as code 56, but the tag must name
                            // fragment_home_customer_session_code. A view carrying code 56's tag
                            // under this layout id is rejected, and the reverse holds as well.
                            return new FragmentHomeOperatorSessionCodeBindingImpl(null, view);
                        }
                        throw new IllegalArgumentException(t3_2.i(tag, "The tag for fragment_home_customer_session_code is invalid. Received: "));
                    // Block 1 currently holds only codes 51 to 64. Codes 65 to 100 would land here
                    // and return null until a case is added for them.
                    default:
                        return null;
                }
            default:
                // Codes above 100 divide to 2 or more and return null; for example, 101 gives (101
                // - 1) / 50 = 2. Codes of 0 or below never get here, because the earlier check
                // returns first.
                return null;
        }
    }

    /**
     * Handles an array of views for one layout without building a binding. It only enforces the
     * tag rule on the first view, then returns null on every path that does not throw. Views after
     * the first are never inspected.
     */
    @Override
    public final ViewDataBinding c(View[] views, int layoutId) {
        // The conditions are evaluated left to right and stop at the first false one, so an empty
        // array is never indexed and an unmapped layout never has its tag read. The array itself
        // must not be null. A null first element throws NullPointerException once the first two
        // conditions hold.
        if (views.length != 0 && LAYOUT_ID_TO_CODE.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        // This line is reached for an empty array, an unmapped layout and a tagged first view
        // alike, so the result does not show which of those cases applied.
        return null;
    }
}
