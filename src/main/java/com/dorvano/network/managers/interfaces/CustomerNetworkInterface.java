/*
 * Declares the customer side of the network layer, adding company lookup, sign-up, chat room
 * messaging and attachments, skin updates, queue access, logs, account deletion and speech
 * conversion to the shared NetworkInterface operations. Every method returns void and hands its
 * outcome to the completion argument, so callers read results only there. Several methods have
 * exactly the same signature as methods in OperatorNetworkInterface, so a class implementing both
 * interfaces serves each such pair with one method.
 */
package com.dorvano.network.managers.interfaces;

import android.net.Uri;

import com.dorvano.data.AssistanceFeedback;
import com.dorvano.data.AssistanceQueueListsData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomUploadMessageAttachmentResult;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.data.PrivacyInfo;
import com.dorvano.data.SpeechToTextRequest;
import com.dorvano.data.TextToSpeechRequest;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public interface CustomerNetworkInterface extends NetworkInterface {
    void checkSessionCode(String companyIdentifier, String code, Blocks.SimpleCompletion completion);

    void getCompany(String identifier, Blocks.Completion<Company> completion);
    void searchCompanies(String query, Blocks.Completion<Company[]> completion);

    void signUpWithSMSCode(String sessionId, String smsCode, PrivacyInfo privacyInfo, Blocks.Completion<Customer> completion);
    void signUpWithSocial(String socialToken, PrivacyInfo privacyInfo, Blocks.Completion<Customer> completion);
    void signUpWithEmail(String email, String firstName, String lastName, String phone, PrivacyInfo privacyInfo, Blocks.Completion<Customer> completion);

    /**
     * The image bytes arrive through a Utilities.Getter rather than as an array. The signature
     * equals the operator interface's uploadAssistanceImage, so one implementation covers both
     * interfaces.
     */
    void uploadAssistanceImage(String token, String id, String type, Utilities.Getter<byte[]> imageDataGetter, Blocks.Completion<String> completion);

    void uploadChatRoomAttachment(String token, String receiver, Uri attachmentURI, String attachmentName, Date attachmentDate, String attachmentType, Blocks.Completion<ChatRoomUploadMessageAttachmentResult> completion);
    /**
     * Takes four Strings and then an Image completion, the same shape as the operator's
     * downloadChatRoomImage, whose fourth argument is an image URL rather than an extension. One
     * implementation of both interfaces therefore receives either meaning in that slot.
     */
    void downloadChatRoomImage(String token, String receiver, String id, String extension, Blocks.Completion<Image> completion);

    void sendChatRoomMessage(String token, String receiver, ChatRoomMessage message, Blocks.Completion<ChatRoomMessage> completion);
    /**
     * Unlike sendChatRoomMessage, this takes only the chat room, with no token or receiver.
     */
    void sendChatRoomWritingMessageNotification(String chatroom, Blocks.SimpleCompletion completion);

    void sendSuggestion(String message, String encloseImages, Blocks.Block completion);
    void checkSkinUpdates(String currentVersion, Blocks.Completion<Date> completion);
    /**
     * checkSkinUpdates reports a Date while this takes its date as a String, so a caller chaining
     * the two must convert the value itself.
     */
    void downloadSkinUpdates(String lastDate, Blocks.Completion<JSONObject> completion);
    void notifySkinInstalled(String token, String skinVersion, String logoVersion, Blocks.SimpleCompletion completion);

    void sendLogs(String log, String label, List<File> files, Blocks.SimpleCompletion completion);

    void fetchCompanyQueueLists(String id, String queueToken, Blocks.Completion<AssistanceQueueListsData> completion);
    void validateCompanyQueuePIN(String id, String pin, Blocks.SimpleCompletion completion);
    void sendAssistanceFeedback(final AssistanceFeedback feedback, Blocks.Block completion);
    void deleteCustomer(String token, String email, Blocks.Block completion);

    void requestSpeechToTextConversion(String userToken, String audioFilePath, SpeechToTextRequest speechToTextRequest, Blocks.Completion<String> completion);
    void requestTextToSpeechConversion(String userToken, String fileName, TextToSpeechRequest textToSpeechRequest, File destinationFolder, Blocks.SimpleCompletion completion);
}
