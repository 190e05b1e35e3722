package actions;

import android.content.Intent;

import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;

/**
 * Actions of the chat channel screen's buttons that leave the app for a picker.
 */
public final class FragmentActions {
    /**
     * Request code under which the channel screen reads the picked document.
     */
    private static final int REQUEST_DOCUMENT = 101;

    private FragmentActions() {
    }

    /**
     * The upload button lets the user pick a picture document to send.
     */
    public static void handleClick(ExpertChatChannelFragment fragment) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_DOCUMENT);
    }
}
