/*
 * Adapts asynchronous outcomes to a Blocks.Completion. As a success block, a_5 reads the
 * ResponseBody and, by callbackType, turns it into a string, a boolean, a WorkflowExecution, a
 * count or a ConnectionHost. As a failure block, i wraps the throwable in a typed error or unwraps
 * it. The task listener methods ignore callbackType and report a fetched token, a failure or a
 * cancellation. Controllers create pairs such as 0 and 1 or 2 and 3 around the same completion,
 * one for success and one for failure.
 */
package com.dorvano.network.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import app.dispatch.Logger2;

import app.tasks.CancellationListener;
import app.tasks.FailureListener;
import app.tasks.SuccessListener;


import com.dorvano.core.utilities.MultiRoleHandler;
import com.dorvano.data.ConnectionHost;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;

import utils.JsonUtils;

import org.json.JSONObject;

import okhttp3.ResponseBody;

public final class ResponseHandler implements Blocks.SuccessBlock, Blocks.FailureBlock, CancellationListener, FailureListener, SuccessListener {
    // Selects which response or failure handling applies.
    public final int callbackType;

    /**
     * Each callback below delivers exactly one result or error to it.
     */
    public final Blocks.Completion completion;

    public ResponseHandler(int callbackType, Blocks.Completion completion) {
        this.callbackType = callbackType;
        this.completion = completion;
    }

    /**
     * On the success path, data is the ResponseBody for the parsing types, and callbackType
     * decides which result or error is produced.
     */
    @Override
    public void a_5(Object data) {
        ResponseBody response;
        JSONObject json;
        switch(this.callbackType) {
            case 0: {
                response = (ResponseBody) data;
                // An empty body still counts as success here; only a null from readBodyString, for
                // a missing body or a read failure, becomes the corrupted-body error.
                String body = HttpController.readBodyString(response);
                if (body != null) {
                    this.completion.executeWithResult(body);
                } else {
                    this.completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
                }

                return;
            }

            case 4: {
                response = (ResponseBody) data;
                json = JsonUtils.parseObject(HttpController.readBodyString(response));
                if (json != null) {
                    // A null from getOptionalBoolean is reported as a missing exists field, so
                    // {"exists":false} yields false while {} yields an error.
                    Boolean exists = JsonUtils.getOptionalBoolean("exists", json);
                    if (exists != null) {
                        this.completion.executeWithResult(exists);
                    } else {
                        this.completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing field 'exists'.", null), false);
                    }
                } else {
                    this.completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
                }

                return;
            }

            // Parsed exactly like type 4.
            case 5: {
                response = (ResponseBody) data;
                json = JsonUtils.parseObject(HttpController.readBodyString(response));
                if (json != null) {
                    Boolean exists = JsonUtils.getOptionalBoolean("exists", json);
                    if (exists != null) {
                        this.completion.executeWithResult(exists);
                    } else {
                        this.completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing field 'exists'.", null), false);
                    }
                } else {
                    this.completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
                }

                return;
            }

            case 6: {
                response = (ResponseBody) data;
                json = JsonUtils.parseObject(HttpController.readBodyString(response));
                if (json != null) {
                    // An execution is built only when _id, workflow._id and workflow.name are all
                    // present. For example, {"_id":"e1","workflow":{"_id":"w1"}} lacks the name,
                    // so workflow and execution are null and Missing fields is reported.
                    boolean isSubmitted = JsonUtils.getBoolean("isSubmitted", json);
                    String executionId = JsonUtils.getString(json, "_id", null);
                    JSONObject workflowData = JsonUtils.getObject("workflow", json);
                    String workflowId = JsonUtils.getString(workflowData, "_id", null);
                    String workflowName = JsonUtils.getString(workflowData, "name", null);
                    Workflow workflow = workflowId != null && workflowName != null ? new Workflow(workflowId, workflowName) : null;
                    WorkflowExecution execution = executionId != null && workflow != null ? new WorkflowExecution(executionId, workflow, isSubmitted) : null;
                    if (execution != null) {
                        this.completion.executeWithResult(execution);
                    } else {
                        this.completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing fields.", null), false);
                    }
                } else {
                    this.completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
                }

                return;
            }

            case 7: {
                response = (ResponseBody) data;
                json = JsonUtils.parseObject(HttpController.readBodyString(response));
                if (json != null) {
                    // For example, {"tot":3} yields Integer 3, while a reply without tot is an
                    // error.
                    Integer total = JsonUtils.getOptionalInteger("tot", json);
                    if (total != null) {
                        this.completion.executeWithResult(total);
                    } else {
                        this.completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing field 'tot'.", null), false);
                    }
                } else {
                    this.completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
                }

                return;
            }

            case 2: {
                response = (ResponseBody) data;
                json = JsonUtils.parseObject(HttpController.readBodyString(response));
                if (json != null) {
                    String id = JsonUtils.getString(json, "chatmsgid", null);
                    // TextUtils.isEmpty rejects both a null and an empty id.
                    if (!TextUtils.isEmpty(id)) {
                        String thumbnail = JsonUtils.getString(json, "thumbnail", null);
                        Bitmap bitmap = null;
                        if (thumbnail != null) {
                            // Flag 0 is Base64.DEFAULT. If the decoded bytes are not an image,
                            // decodeByteArray returns null and the result carries no thumbnail.
                            byte[] thumbnailData = Base64.decode(thumbnail, 0);
                            bitmap = BitmapFactory.decodeByteArray(thumbnailData, 0, thumbnailData.length);
                        }

                        this.completion.executeWithResult(new ConnectionHost(id, bitmap));
                    } else {
                        this.completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing chat message ID in response.", null), false);
                    }
                } else {
                    this.completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
                }

                return;
            }

            case 8:
                // Type 8 passes whatever data it receives through unchanged.
                this.completion.executeWithResult(data);
                return;

            default:
                // Any other type expects data to be an Integer and forwards it.
                this.completion.executeWithResult((Integer) data);
        }
    }

    /**
     * On the failure path, types 1 and 3 wrap the throwable in a REQUEST_FAILED error with their
     * own message; every other type forwards an unwrapped error or the original throwable.
     */
    @Override
    public void i(Throwable e) {
        switch (this.callbackType) {
            case 1:
                this.completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to upload image.", e), false);
                return;

            case 3:
                this.completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to send chat room image message.", e), false);
                return;

            default: {
                // Unwrapping is attempted only when castOrNull yields a jfkit Error; anything else
                // is forwarded as it is.
                Object found = Utilities.castOrNull(com.jackfelle.jfkit.data.Error.class, e);
                com.jackfelle.jfkit.data.Error unwrapped = null;
                if (found != null) {
                    com.jackfelle.jfkit.data.Error error = (com.jackfelle.jfkit.data.Error) found;
                    // Network request failures are replaced by the error that caused them, if any.
                    if (error.a(ErrorCode.REQUEST_FAILED.getCode(), "Network")) {
                        Throwable cause = error.getCause();
                        MultiRoleHandler mapper = new MultiRoleHandler(28);
                        unwrapped = (com.jackfelle.jfkit.data.Error) Utilities.j(Utilities.castOrNull(com.jackfelle.jfkit.data.Error.class,
                                cause), mapper);
                    }
                }
                // When nothing was unwrapped, the original throwable is forwarded unchanged.
                Throwable failure = unwrapped != null ? unwrapped : e;
                this.completion.executeWithError(failure, false);
                return;
            }
        }
    }

    /**
     * This and the next two methods ignore callbackType and report the outcome of a token fetch
     * task.
     */
    @Override
    public void onFailure(Exception e) {
        Logger2.error("FirebaseMessagingService", "Failed to fetch token.");

        com.jackfelle.jfkit.data.Error error;
        // Failures use code Integer.MAX_VALUE and keep the exception as the cause.
        error = new com.jackfelle.jfkit.data.Error(Integer.MAX_VALUE, "FirebaseMessagingService", "Task failed.", (Throwable) e);

        completion.executeWithError(error, false);
    }

    @Override
    public void onSuccess(Object pToken) {
        // The task result is cast to String before it is delivered as the token.
        String token = (String) pToken;

        Logger2.debug("FirebaseMessagingService", "Token fetched.");

        completion.executeWithResult(token);
    }

    @Override
    public void onCanceled() {
        Logger2.debug("FirebaseMessagingService", "Fetch token task canceled.");

        com.jackfelle.jfkit.data.Error error;

        // Cancellation is reported as an error with the same code as a failure but no cause.
        error = new com.jackfelle.jfkit.data.Error(Integer.MAX_VALUE, "FirebaseMessagingService", "Task canceled.", null);

        completion.executeWithError(error, false);
    }
}
