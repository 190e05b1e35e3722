/*
 * Declares the operator side of the network layer on top of NetworkInterface. It covers starting
 * and pausing assistance, reading and sending chat room messages, uploading recorder tracks,
 * downloading assistance media, managing chat channels and their operators, meetings, plans,
 * customer invitations, translation settings and queue removal. All calls return void and report
 * through a completion, which is typed where the operation produces data. Some signatures repeat
 * CustomerNetworkInterface exactly, so a class implementing both interfaces fulfils each repeated
 * pair with a single method.
 */
package com.dorvano.network.managers.interfaces;

import android.net.Uri;

import com.dorvano.data.AssistanceConfiguration;
import com.dorvano.data.Bandwidth;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannelInviteOrUpdate;
import com.dorvano.data.ChatChannelInvitedOrKickedOrUpdatedData;
import com.dorvano.data.ChatChannelOperator;
import com.dorvano.data.ChatO2OMessage;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomTranslationSettings;
import com.dorvano.data.CountryLanguage;
import com.dorvano.data.Language;
import com.dorvano.data.MessagesStatus;
import com.dorvano.data.OperatorChatItem;
import com.dorvano.data.OperatorClientsItem;
import com.dorvano.data.SpeechToTextRequest;
import com.dorvano.data.TextToSpeechRequest;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public interface OperatorNetworkInterface extends NetworkInterface {
    //protocol
    void startAssistance(String companyID, Bandwidth bandwidth, Blocks.Completion<AssistanceConfiguration> completion);
    /**
     * Unlike startAssistance, this takes no company id or bandwidth. stopAssistance is inherited
     * from NetworkInterface rather than declared here.
     */
    void pauseAssistance(Blocks.SimpleCompletion completion);

    //chat rooms
    void fetchChatOperatorInfo(String token, String companyID, String operatorID, Blocks.Completion<OperatorChatItem> completion);
    void fetchChatRooms(String token, String companyID, Blocks.Completion<OperatorClientsItem[]> completion);
    void fetchChatRoomsStatus(String token, String companyID, Blocks.Completion<MessagesStatus> completion);
    /**
     * The before and after bounds are both plain Strings and are passed together with the receiver
     * whose messages are read.
     */
    void fetchChatRoomMessages(String token, String companyID, String receiver, String before, String after, Blocks.Completion<ChatRoomMessage[]> completion);
    /**
     * The Expert and Customer variants share one signature and differ only by name, so the
     * operator can send in either role. The customer interface's sendChatRoomMessage has the same
     * parameters under another name, so it stays a separate method in a class implementing both.
     */
    void sendChatRoomMessageAsExpert(String token, String receiver, ChatRoomMessage message, Blocks.Completion<ChatRoomMessage> completion);
    void sendChatRoomMessageAsCustomer(String token, String receiver, ChatRoomMessage message, Blocks.Completion<ChatRoomMessage> completion);
    /**
     * This has the same signature as in CustomerNetworkInterface, so a class implementing both
     * satisfies it once.
     */
    void sendChatRoomWritingMessageNotification(String chatroom, Blocks.SimpleCompletion completion);
    /**
     * The two audio uploads take a track name along with the file, while the video upload below
     * does not. All three hand back the raw JSONObject response.
     */
    void uploadAssistanceScreenRecorderAudioTrack(String token, String id, String type, String trackName, File trackFile, Blocks.Completion<JSONObject> completion);
    void uploadAssistanceScreenRecorderInputAudioTrack(String token, String id, String type, String trackName, File trackFile, Blocks.Completion<JSONObject> completion);
    void uploadAssistanceScreenRecorderVideoTrack(String token, String id, String type, File trackFile, Blocks.Completion<JSONObject> completion);
    void uploadAssistanceImage(String token, String id, String type, Utilities.Getter<byte[]> imageDataGetter, Blocks.Completion<String> completion);
    void downloadAssistanceImage(String token, String id, String session, String location, boolean isFullImage, Blocks.Completion<Image> completion);
    void downloadAssistanceVideo(String token, String id, String session, String location, Blocks.Completion<InputStream> completion);
    /**
     * Shares its four-String shape with the customer's downloadChatRoomImage, whose fourth
     * argument is a file extension rather than an image URL, so one implementation of both gets
     * either value in that slot. downloadChatChannelImage below repeats the same shape.
     */
    void downloadChatRoomImage(String token, String receiverID, String messageID, String imageURL, Blocks.Completion<Image> completion);
    /**
     * enterChatRoom yields a ChatRoomCustomerUpdate, while exitChatRoom reports only completion.
     */
    void enterChatRoom(String receiver, Blocks.Completion<ChatRoomCustomerUpdate> completion);
    void exitChatRoom(String receiver, Blocks.SimpleCompletion completion);

    // chat
    void fetchChatChannelInfo(ChatChannel channel, Blocks.Completion<ChatChannel> completion);
    void downloadChatChannelImage(String token, String receiverID, String messageID, String imageURL, Blocks.Completion<Image> completion);
    void joinChatChannel(ChatChannel channel, Blocks.SimpleCompletion completion);
    void quitChatChannel(ChatChannel channel, Blocks.SimpleCompletion completion);
    void sendChatChannelMessage(String token, String receiver, ChatO2OMessage message, Blocks.Completion<ChatO2OMessage> completion);

    void searchChatChannels(String query, boolean onlyEnabled, Blocks.Completion<ChatChannel[]> completion);
    /**
     * Kick and invite accept any Collection, while update requires a List. All three deliver the
     * same ChatChannelInvitedOrKickedOrUpdatedData result.
     */
    void kickChatChannelOperators(ChatChannel channel, Collection<ChatChannelOperator> items, Blocks.Completion<ChatChannelInvitedOrKickedOrUpdatedData> completion);
    void inviteChatChannelOperators(ChatChannel channel, Collection<ChatChannelInviteOrUpdate> items, Blocks.Completion<ChatChannelInvitedOrKickedOrUpdatedData> completion);
    void updateChatChannelOperators(ChatChannel channel, List<ChatChannelInviteOrUpdate> items, Blocks.Completion<ChatChannelInvitedOrKickedOrUpdatedData> completion);
    void searchChatChannelOperators(String query, Blocks.Completion<ChatChannelOperator[]> completion);

    // conference
    void startAssistanceMeeting(int participantsNumber, Blocks.Completion<String> completion);
    void stopAssistanceMeeting(Blocks.SimpleCompletion completion);

    /**
     * Unlike the other calls here, this one is given its base URL by the caller.
     */
    void fetchPlans(String baseURL,  String token, Blocks.Completion<JSONObject> completion);

    /**
     * The SMS invitation reports only completion, while the link invitation below yields a Uri.
     */
    void inviteCustomerBySMS(String token, String countryCode, String phoneNumber, String urlBaseForm, String message, boolean sendLink, Blocks.SimpleCompletion completion);
    void inviteCustomerByLink(String token, String email, String urlBaseForm, String message, boolean sendLink, Blocks.Completion<Uri> completion);

    void fetchChatTranslationLanguages(String chatroom, String companyID, Blocks.Completion<Language[]> completion);
    void loadChatRoomTranslationSettings(String chatroom, Blocks.Completion<ChatRoomTranslationSettings> completion);
    /**
     * Customer and operator languages are saved together, and the completion returns the resulting
     * ChatRoomTranslationSettings.
     */
    void saveChatRoomTranslationSettings(String chatRoom, CountryLanguage customer, CountryLanguage operator, Blocks.Completion<ChatRoomTranslationSettings> completion);

    void kickQueuedCustomer(String customerJID, Blocks.Block completion);

    /**
     * Both speech conversion methods repeat the customer interface's signatures, apart from
     * parameter names, so they merge into one method each in a class implementing both.
     */
    void requestSpeechToTextConversion(String userToken, String audioFilePath, SpeechToTextRequest request, Blocks.Completion<String> completion);
    void requestTextToSpeechConversion(String userToken, String fileName, TextToSpeechRequest request, File destinationFolder, Blocks.SimpleCompletion completion);
}
