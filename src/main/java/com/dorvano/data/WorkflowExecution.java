/*
 * Represents one execution of a workflow: its execution id, whether it was submitted, and the
 * Workflow it runs. Instances come from JSON through fromJson, or from a Parcel through the
 * CREATOR, a ParcelCreatorFactory of kind 10 that calls the Parcel constructor. They go back out
 * through toJson and writeToParcel. Both read paths replace a missing workflow with
 * Workflow.EMPTY, and the Parcel path also turns a missing id into an empty string.
 */
package com.dorvano.data;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Objects;

import utils.JsonUtils;
import app.dispatch.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class WorkflowExecution implements android.os.Parcelable {
    
    /* PrivateConstants                                                       */
    private static final String KEY_EXECUTION_ID = "execution_id";
    private static final String KEY_SUBMITTED    = "is_submitted";
    private static final String KEY_WORKFLOW     = "workflow";
    
    /* Public Static                                                          */
    public static WorkflowExecution fromJson(final JSONObject json) {
        final Workflow workflow = Workflow.fromJson(
            JsonUtils.getObject(KEY_WORKFLOW, json)
        );
        // A null result from Workflow.fromJson falls back to Workflow.EMPTY, so a JSON object
        // without a usable workflow still yields an execution.
        return new WorkflowExecution(
            JsonUtils.getString(json, KEY_EXECUTION_ID, ""),
            (workflow == null) ? Workflow.EMPTY : workflow,
            JsonUtils.getBoolean(KEY_SUBMITTED, json)
        );
    }
    
    
    /* Public                                                                 */
    public final String executionId;
    public final boolean isSubmitted;
    public final Workflow workflow;
    
    /* Constructor                                                            */
    public WorkflowExecution(
        final String executionId,
        final Workflow workflow,
        final boolean isSubmitted
    ) {
        // Unlike the JSON and Parcel paths, this constructor stores its arguments unchecked;
        // toJson dereferences workflow, so callers must pass a non-null one.
        this.isSubmitted = isSubmitted;
        this.executionId = executionId;
        this.workflow = workflow;
    }
    
    
    /* Static Interface                                                       */
    public static final Creator<WorkflowExecution> CREATOR = new ParcelCreatorFactory(10);
    
    /* Public Interface                                                       */
    @NonNull public JSONObject toJson() {
        JSONObject json = null;
        try {
            final JSONObject object = new JSONObject();
            object.put(KEY_EXECUTION_ID, this.executionId);
            object.put(KEY_SUBMITTED, this.isSubmitted);
            object.put(KEY_WORKFLOW, workflow.toJson());
            json = object;
        } // try
        catch (JSONException ignored) {
            Logger2.error("JSON", "Failed to prepare new JSON object.");
        } // catch
        // If building the object throws, the half-filled object is dropped and an empty one is
        // returned instead, so the result is never null.
        if (json == null) {
            json = new JSONObject();
        } // if
        return json;
    }
    
    /* Nullable Overrides                                                     */
    @Override public boolean equals(@Nullable final Object obj) {
        if (obj instanceof WorkflowExecution) {
            final WorkflowExecution other = (WorkflowExecution) obj;
            // A null argument fails the instanceof test above, so the method returns false.
            if (this == obj) {
                return true;
            }
            return (this.isSubmitted == other.isSubmitted)
                && Objects.equals(this.executionId, other.executionId)
                && Objects.equals(this.workflow, other.workflow);
        }
        return false;
    }
    
    @Override public int hashCode() {
        // Sums the hashes of the same three fields that equals compares, so equal executions get
        // equal hashes.
        int i = Boolean.valueOf(this.isSubmitted).hashCode();
        i += Objects.hashCode(this.executionId);
        i += Objects.hashCode(this.workflow);
        return i;
    }
    
    /* Implements [android.os.Parcelable]                                     */
    @Override public int describeContents() {
        return 0;
    }
    
    @Override public void writeToParcel(final Parcel out, final int flags) {
        // Writes the flag, then the id, then the workflow; the Parcel constructor reads in this
        // order, so reordering or adding a field must change both.
        Utilities.writeBooleanToParcel(out, this.isSubmitted);
        out.writeString(this.executionId);
        // writeTypedObject records a presence marker before the object, which lets readTypedObject
        // return null for a null workflow.
        out.writeTypedObject(this.workflow, flags);
    }
    
    
    /* Constructor Implementation [android.os.Parcel]                          */
    public WorkflowExecution(final Parcel parcel) {
        this.isSubmitted = Utilities.readBooleanFromParcel(parcel);
        final String exeId = parcel.readString();
        // executionId is non-nullable.
        this.executionId = (exeId == null) ? "" : exeId;
        final Workflow workflow = parcel.readTypedObject(Workflow.CREATOR);
        // workflow is non-nullable.
        this.workflow = (workflow == null)
            ? Workflow.EMPTY
            : workflow;
    }
}
