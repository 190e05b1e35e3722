/*
 * Turns the outcome of one network request into a call on a Blocks.Completion, choosing how to
 * decode by the integer requestType fixed at construction. One instance serves as both the success
 * block (a_5) and the failure block (i). a_5 reads the response body, builds a typed value such as
 * a Date, a token string, an Image, an OperatorInfo or a list of Language, and hands it to
 * executeWithResult, or reports an error when the body or a required field is missing. i wraps the
 * throwable with a message chosen by requestType. The two switches list disjoint codes, so a code
 * handled in one always reaches the other's default.
 */
package com.dorvano.assistance.speech;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;

import app.dispatch.Logger2;

import com.dorvano.client.layout.fragments.expert.DispatchingBlock;
import com.dorvano.data.ChatRoomUploadMessageAttachmentResult;
import com.dorvano.data.ChatRoomStatus;
import com.dorvano.data.ConnectionHost;
import com.dorvano.data.Language;
import com.dorvano.data.OperatorInfo;
import com.dorvano.network.http.BaseFrontEndController;
import com.dorvano.network.http.HttpController;
import com.google.android.gms.internal.measurement.t3_2;
import invitations.CustomerInvitationParams;
import utils.DateFormatter;
import utils.JsonUtils;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.ResponseBody;

/**
 * Handle the response of a request through different {@link Blocks.Completion} defined by a specified {@code requestType}.
 *
 */
public final class ResponseHandler implements Blocks.SuccessBlock, Blocks.FailureBlock {
    /**
     * Selects the branch in both a_5 and i. Success codes handled here are 0, 2, 4, 7, 9, 10, 12,
     * 15, 18, 21, 23, 24 and 26. Failure codes are 1, 3, 5, 6, 8, 11, 13, 14, 16, 17, 19, 20, 22,
     * 25 and 27. Anything else takes the defaults.
     */
    public final int requestType;
    /**
     * Receives the decoded value or the error. Every executeWithError call in this class passes
     * false as its second argument.
     */
    public final Blocks.Completion completion;

    /**
     * Both values are final, so a handler is bound to one request type and one completion for its
     * whole life.
     */
    public ResponseHandler(int requestType, Blocks.Completion completion) {
        this.requestType = requestType;
        this.completion = completion;
    }

    /**
     * Success path. Case 0 casts data to String and every other case to ResponseBody, so passing
     * the other type throws ClassCastException. Every branch except 24 calls completion exactly
     * once, with c for a result or b for an error.
     */
    @Override
    public void a_5(Object data) {
        // Case order does not affect matching. The default sits mid-switch yet only runs for codes
        // with no label, and every branch ends in break, so none falls into the next.
        switch (requestType) {
            case 0:
                // Return the response body.
                completion.executeWithResult((String)data);
            break;

            case 2: { // Return the image.
                ResponseBody response = (ResponseBody)data;
                // The body's stream is passed on unread. This branch does no decoding of its own
                // and has no error path.
                InputStream stream = response.byteStream();
                Image image = new Image(new DispatchingBlock(5, stream), null);
                completion.executeWithResult(image);
            } break;

            case 4: {
                ResponseBody response = (ResponseBody)data;
                // From here on, most branches read the whole body as text first. A null from
                // parseObject is treated as an unparseable body and reported as "Response body
                // corrupted."
                String bodyString = HttpController.readBodyString(response);
                JSONObject jsonObject = JsonUtils.parseObject(bodyString);
                if(jsonObject == null) {
                    completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
                } else {
                    Integer statusCode = JsonUtils.getInteger("code", jsonObject);
                    // The null check must come first: the comparison with 200 unboxes the Integer
                    // and would throw on null.
                    if(statusCode == null) {
                        completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing field 'code'.", null), false);
                    } else if(statusCode == 200) {
                        String dateString = JsonUtils.getString(jsonObject, "lastModifiedDate", null);
                        // Any null Date, whether the field is absent or unparseable, leads to the
                        // "Missing last modified date." error. Only a body like
                        // {"code":200,"lastModifiedDate":...} that parses yields a result.
                        Date date = DateFormatter.parse(dateString);
                        if(date == null) {
                            completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing last modified date.", null), false);
                        } else {
                            completion.executeWithResult(date);
                        }
                    } else {
                        // Example: {"code":503} gives the message "Server error '503'." with a
                        // nested jfkit Error carrying 503 and "Server". Locale.US keeps the digits
                        // ASCII regardless of the device locale.
                        completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, String.format(Locale.US, "Server error '%d'.", statusCode), new com.jackfelle.jfkit.data.Error(statusCode, "Server", null, null)), false);
                    }
                }
            }
            break;

            case 7: {
                ResponseBody response = (ResponseBody)data;
                String bodyString = HttpController.readBodyString(response);
                JSONObject jsonObject = JsonUtils.parseObject(bodyString);
                if(jsonObject == null) {
                    completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
                } else {
                    String jwtToken = JsonUtils.getString(jsonObject, "token", null);
                    // Only a null token is rejected, so an empty string passes as a result, unlike
                    // case 12, which uses isEmpty.
                    if(jwtToken == null) {
                        completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing field 'token'.", null), false);
                    } else {
                        completion.executeWithResult(jwtToken);
                    }
                }
            }
            break;

            case 10: {
                ResponseBody response = (ResponseBody)data;
                String bodyString = HttpController.readBodyString(response);
                JSONObject jsonObject = JsonUtils.parseObject(bodyString);
                if(jsonObject == null) {
                    completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
                } else {
                    // Returns the whole parsed object with no field checks, leaving interpretation
                    // to the completion.
                    completion.executeWithResult(jsonObject);
                }
            }
            break;

            case 12: {
                ResponseBody response = (ResponseBody)data;
                String bodyString = HttpController.readBodyString(response);
                JSONObject jsonObject = JsonUtils.parseObject(bodyString);
                if(jsonObject == null) {
                    completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
                } else {
                    String chatMessageId = JsonUtils.getString(jsonObject, "chatmsgid", null);
                    // isEmpty rejects both a missing field and an empty string.
                    if(TextUtils.isEmpty(chatMessageId)) {
                        completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing chat message ID in response.", null), false);
                    } else {
                        Bitmap thumbnail = null;
                        String thumbnailBase64 = JsonUtils.getString(jsonObject, "thumbnail", null);
                        // The thumbnail is optional. Flag 0 is Base64.DEFAULT. decodeByteArray
                        // returns null for bytes that are not a decodable image, so ConnectionHost
                        // may receive a null thumbnail even when the field is present.
                        if(thumbnailBase64 != null) {
                            byte[] bytes = Base64.decode(thumbnailBase64, 0);
                            thumbnail = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        }
                        ConnectionHost connectionHost = new ConnectionHost(chatMessageId, thumbnail);
                        completion.executeWithResult(connectionHost);
                    }
                }
            }
            break;

            case 26: {
                ResponseBody response = (ResponseBody)data;
                String bodyString = HttpController.readBodyString(response);
                JSONObject jsonObject = JsonUtils.parseObject(bodyString);
                if(jsonObject == null) {
                    completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
                } else {
                    String chatMessageId = JsonUtils.getString(jsonObject, "chatmsgid", null);
                    if(TextUtils.isEmpty(chatMessageId)) {
                        completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing chat message ID in response.", null), false);
                    } else {
                        String chatMessageText = JsonUtils.getString(jsonObject, "text_genereted", null);
                        // Both fields are required and are checked in order, so a body missing
                        // both reports only the missing ID.
                        if(TextUtils.isEmpty(chatMessageText)) {
                            completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing chat message text in response.", null), false);
                        } else {
                            ChatRoomUploadMessageAttachmentResult chatFragment = new ChatRoomUploadMessageAttachmentResult(chatMessageId, chatMessageText);
                            completion.executeWithResult(chatFragment);
                        }
                    }
                }
            }
            break;

            default: {
                ResponseBody response = (ResponseBody)data;
                String bodyString = HttpController.readBodyString(response);
                JSONObject jsonObject = JsonUtils.parseObject(bodyString);
                if(jsonObject == null) {
                    // Only this branch reports an unparseable body as JSON_CONVERSION_ERROR; every
                    // other branch uses REQUEST_FAILED.
                    completion.executeWithError(ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR, "Response body corrupted.", null), false);
                } else {
                    String text = JsonUtils.getString(jsonObject, "text", null);
                    // Only null is rejected here, so an empty "text" value is returned as a
                    // result.
                    if(text == null) {
                        completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing text.", null), false);
                    } else {
                        completion.executeWithResult(text);
                    }
                }
            }
            break;

            case 24: {
                ResponseBody response = (ResponseBody)data;
                // All outcome reporting for this code happens inside
                // BaseFrontEndController.parseHostValidation, which is handed the completion
                // directly.
                BaseFrontEndController.parseHostValidation(completion, response);
            } break;

            case 15: {
                ResponseBody response = (ResponseBody) data;
                String bodyString = HttpController.readBodyString(response);
                // Lenient parsing is used here and in case 21. Past the null check, no field is
                // required.
                JSONObject jsonObject = JsonUtils.parseObjectLenient(bodyString);

                if(jsonObject == null) {
                    completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Fetched operator info are corrupted.", null), false);
                } else {
                    // Missing keys become null setters, so a body of {} still yields an
                    // OperatorInfo, with every field null.
                    OperatorInfo operatorInfo = new OperatorInfo();
                    operatorInfo.setImage(JsonUtils.getString(jsonObject, "image", null));
                    operatorInfo.setFirstName(JsonUtils.getString(jsonObject, "first_name", null));
                    operatorInfo.setInitials(JsonUtils.getString(jsonObject, "initials", null));
                    operatorInfo.setLastName(JsonUtils.getString(jsonObject, "last_name", null));
                    operatorInfo.setOperatorId(JsonUtils.getString(jsonObject, "id", null));

                    completion.executeWithResult(operatorInfo);
                }
            } break;

            case 18: {
                ResponseBody response = (ResponseBody) data;
                String bodyString = HttpController.readBodyString(response);
                JSONArray jsonArray = JsonUtils.toJsonArray(bodyString);

                if(jsonArray == null) {
                    completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Fetched translation languages are corrupted.", null), false);
                } else {
                    // The capacity is the entry count, an upper bound, because entries that fail
                    // to decode are dropped.
                    List<Language> translationLanguages = new ArrayList<>(jsonArray.length());
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = JsonUtils.getJsonObject(jsonArray, i);
                        // Stays null unless the entry is an object with a non-empty name, a
                        // non-empty lang and an ISO code that fromIsoCode accepts. Only then is it
                        // added.
                        Language translationLanguage = null;
                        if(jsonObject != null) {
                            // Entries that cannot be decoded are logged and skipped.
                            String name = JsonUtils.getString(jsonObject, "name", null);
                            if(TextUtils.isEmpty(name)) {
                                Logger2.log("TranslationLanguage", "Failed to decode network data: missing 'name'.");
                            } else {
                                String languageString = JsonUtils.getString(jsonObject, "lang", null);
                                if(TextUtils.isEmpty(languageString)) {
                                    Logger2.log("TranslationLanguage", "Failed to decode network data: missing 'lang'.");
                                } else {
                                    Language language = Language.fromIsoCode(languageString);
                                    if(language != null) {
                                        // bcp47 is optional and falls back to an empty string.
                                        String bcp47 = JsonUtils.getStringOrDefault(jsonObject, "bcp47", "");
                                        translationLanguage = new Language(name, bcp47, language);
                                    } else {
                                        String details = t3_2.l("[string = '", languageString, "']");
                                        Logger2.log("TranslationLanguage", ("Failed to decode network data: corrupted ISO language string. " + details).trim());
                                    }
                                }
                            }
                        }
                        // Example: of three entries where one has an empty name, at most two are
                        // kept. The result may be an empty list. An error is reported only when
                        // the body is not an array at all.
                        if(translationLanguage != null) {
                            translationLanguages.add(translationLanguage);
                        }
                    }

                    completion.executeWithResult(translationLanguages);
                }
            } break;

            case 21: {
                ResponseBody response = (ResponseBody) data;
                String bodyString = HttpController.readBodyString(response);
                JSONObject jsonObject = JsonUtils.parseObjectLenient(bodyString);

                if(jsonObject == null) {
                    completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Fetched chat rooms status is corrupted.", null), false);
                } else {
                    ChatRoomStatus chatRoomStatus = new ChatRoomStatus();
                    // Unlike case 4, which uses getInteger with a null check, these counts go
                    // through getInt, so no missing-field error is raised here.
                    chatRoomStatus.setNumMessages(JsonUtils.getInt("num_msgs", jsonObject));
                    chatRoomStatus.setNumUsers(JsonUtils.getInt("num_users", jsonObject));

                    completion.executeWithResult(chatRoomStatus);
                }
            } break;

            case 9: {
                ResponseBody response = (ResponseBody) data;
                String bodyString = HttpController.readBodyString(response);
                JSONObject jsonObject = JsonUtils.parseObject(bodyString);

                if(jsonObject != null) {
                    // The whole object goes to CustomerInvitationParams, and no field is checked
                    // in this branch.
                    CustomerInvitationParams invitationParams = new CustomerInvitationParams(jsonObject);
                    completion.executeWithResult(invitationParams);
                } else {
                    completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to fetch customer invitation parameters: response body corrupted.", null), false);
                }
            } break;

            case 23: {
                ResponseBody response = (ResponseBody) data;
                String bodyString = HttpController.readBodyString(response);
                JSONObject jsonObject = JsonUtils.parseObject(bodyString);

                if(jsonObject == null) {
                    completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Fetched customer invitation link is corrupted.", null), false);
                } else {
                    String inviteClientLink = JsonUtils.getString(jsonObject, "inviteClientLink", null);
                    if(TextUtils.isEmpty(inviteClientLink)) {
                        completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing invite client link.", null), false);
                    } else {
                        // Uri.parse does not validate its input, so any non-empty string becomes a
                        // Uri.
                        completion.executeWithResult(Uri.parse(inviteClientLink));
                    }
                }
            } break;
        }
    }

    /**
     * Failure path, called with the request's throwable. It never inspects the throwable, only
     * chooses how to wrap it.
     */
    @Override
    public void i(Throwable throwable) {
        // Only case 1 forwards the throwable unchanged. Every other code wraps it as the cause of
        // a REQUEST_FAILED error, with a message for that request.
        switch (requestType) {
            case 1:
                completion.executeWithError(throwable, false);
            break;

            case 3:
                completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to download chat image.", throwable), false);
            break;

            case 5: {
                completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to check skin updates.", throwable), false);
            } break;

            case 11: {
                completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to download skin updates.", throwable), false);
            } break;

            case 6: {
                completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to fetch chat room message.", throwable), false);
            } break;

            case 8: {
                completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to fetch JWT token.", throwable), false);
            } break;

            case 20: {
                completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to download image.", throwable), false);
            } break;

            case 13: {
                completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to send chat channel image message.", throwable), false);
            } break;

            case 14: {
                completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to fetch chat room messages.", throwable), false);
            } break;

            case 25: {
                completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to validated server host.", throwable), false);
            } break;

            case 27: {
                completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to send chat room image message.", throwable), false);
            } break;

            case 17: {
                completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to fetch operator info.", throwable), false);
            } break;

            case 19: {
                completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to fetch translation languages.", throwable), false);
            } break;

            case 16: {
                completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to fetch chat rooms.", throwable), false);
            } break;

            case 22: {
                completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to fetch chat rooms status.", throwable), false);
            } break;

            // Reached by every code not listed above, including all codes that a_5 handles, such
            // as 0, 4 or 26. Their failures therefore carry this message.
            default:
                completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to request speech to text conversion.", throwable), false);
            break;
        }
    }
}
