package apiclient;

import apiresult.ConnectionError;

/**
 * Stand-in for the Google API client's connection-failed listener (Google Play services, not
 * shipped here): the client hands the failure of its connection to this callback.
 */
public interface GoogleApiConnectionListener {
    void onConnectionFailed(ConnectionError result);
}
