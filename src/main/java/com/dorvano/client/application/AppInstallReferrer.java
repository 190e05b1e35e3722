/*
 * Reads a company code from the Play Store install referrer. It opens an install referrer
 * connection, and when setup reports OK it fetches the referrer string, Base64-decodes it, parses
 * the text as a JSON object and takes its company field. Each path through the setup callback ends
 * in exactly one of two blocks. Both blocks first end the connection and then call the caller's
 * completion, with either the code or an error.
 */
package com.dorvano.client.application;

import android.content.Context;
import android.os.RemoteException;
import android.util.Base64;

import com.dorvano.core.errors.ErrorCode;
import com.dorvano.core.errors.ErrorFactory;
import com.dorvano.logs.Logger;
import com.dorvano.roots.AppObject;
import com.dorvano.utilities.JSON;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Strings;

import org.json.JSONObject;

public abstract class AppInstallReferrer extends AppObject
{
    public static void fetchCompanyCode(Context context, Blocks.Completion<String> completion)
    {
        InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        // The client is held in a Hook so the disconnect block can clear it after use; once it is
        // cleared, a later OK callback finds null and fails with UNEXPECTED_ERROR.
        Hook<InstallReferrerClient> installReferrerClient = new Hook<>(client);

        String logTag = Logger.tagForClass(AppInstallReferrer.class);

        // Ends the connection only while the client is still ready, and always clears the hook, so
        // a second run only clears an already null hook.
        Blocks.Block disconnectFromGooglePlayApp = () ->
        {
            InstallReferrerClient referrerClient = installReferrerClient.get();

            if ((referrerClient != null) && referrerClient.isReady())
            {
                Logger.logInfo(logTag, "Disconnecting from the Play Store app.");
                referrerClient.endConnection();
                Logger.logInfo(logTag, "Disconnected from the Play Store app.");
            }

            installReferrerClient.set(null);
        };

        // Both outcome blocks disconnect before calling the completion, so the connection is ended
        // before the caller sees the outcome.
        Blocks.FailureBlock failureBlock = error ->
        {
            disconnectFromGooglePlayApp.execute();
            completion.executeWithError(error);
        };

        Blocks.SuccessBlock<String> successBlock = result ->
        {
            disconnectFromGooglePlayApp.execute();
            completion.executeWithResult(result);
        };

        InstallReferrerStateListener responseCallback = new InstallReferrerStateListener()
        {
            @Override
            public void onInstallReferrerSetupFinished(int code)
            {
                switch (code)
                {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                    {
                        Logger.logInfo(logTag, "Connected to the Play Store app.");

                        InstallReferrerClient referrerClient = installReferrerClient.get();

                        if (referrerClient == null)
                        {
                            failureBlock.execute(ErrorFactory.newError(ErrorCode.UNEXPECTED_ERROR, "Client not found."));
                            return;
                        }

                        // Null here covers a RemoteException, a missing or invalid Base64 string,
                        // or a JSON parse that yields no object.
                        JSONObject data = extractInstallReferrerData(referrerClient);

                        if (data == null)
                        {
                            failureBlock.execute(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Data not found."));
                            return;
                        }

                        // E.g. a referrer whose decoded text is {"company":"ABC"} succeeds with
                        // ABC; an absent or empty field fails with MISSING_DATA.
                        String companyCode = JSON.optString(data, "company");

                        if (Strings.isNullOrEmptyString(companyCode))
                        {
                            failureBlock.execute(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Company code not found."));
                            return;
                        }

                        successBlock.execute(companyCode);
                        break;
                    }
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    {
                        Logger.logCritical(logTag, "Install referrer feature not supported by the current Play Store app.");

                        failureBlock.execute(ErrorFactory.newError(ErrorCode.FEATURE_UNSUPPORTED, "Feature not supported."));
                        break;
                    }
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    {
                        Logger.logCritical(logTag, "Failed to connect to the current Play Store app.");

                        failureBlock.execute(ErrorFactory.newError(ErrorCode.SERVICE_UNAVAILABLE, "Service unavailable."));
                        break;
                    }
                    default:
                    {
                        // The remaining response codes all map to UNEXPECTED_ERROR, with the
                        // numeric code kept in the log.
                        Logger.logCritical(logTag, "Failed to set up the install referrer connection (code " + code + ").");

                        failureBlock.execute(ErrorFactory.newError(ErrorCode.UNEXPECTED_ERROR, "Setup failed."));
                        break;
                    }
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected()
            {
                // Only logs; the completion is driven solely by the setup callback, so a
                // disconnect reported here reaches no caller.
                Logger.logInfo(logTag, "Disconnected from the Play Store app.");
            }
        };

        Logger.logInfo(logTag, "Connecting to the Play Store app.");
        // startConnection returns at once, and the outcome arrives later through the listener.
        client.startConnection(responseCallback);
    }

    /**
     * Returns null for null input, and for text that is not valid Base64 after logging the error;
     * decoded bytes become a String in the platform default charset.
     */
    private static String decodeInstallReferrerDataString(String dataString)
    {
        String decodedDataString = null;

        try
        {
            byte[] decodedData = ((dataString == null) ? null : Base64.decode(dataString, Base64.DEFAULT));
            decodedDataString = ((decodedData == null) ? null : new String(decodedData));
        }
        catch (IllegalArgumentException error)
        {
            Logger.logError(AppInstallReferrer.class, "Failed to decode referrer data.", error);
        }

        return decodedDataString;
    }

    private static JSONObject extractInstallReferrerData(InstallReferrerClient client)
    {
        String dataString = extractInstallReferrerDataString(client);
        JSONObject data = JSON.jsonObjectFromString(dataString);

        return data;
    }

    /**
     * A RemoteException from the Play Store service is logged and turned into null, which the OK
     * branch then reports as missing data.
     */
    private static String extractInstallReferrerDataString(InstallReferrerClient client)
    {
        try
        {
            ReferrerDetails referrerDetails = client.getInstallReferrer();
            String rawData = referrerDetails.getInstallReferrer();
            String decodedData = decodeInstallReferrerDataString(rawData);

            return decodedData;
        }
        catch (RemoteException error)
        {
            Logger.logError(AppInstallReferrer.class, "Failed to extract install referrer URL.", error);
            return null;
        }
    }
}
