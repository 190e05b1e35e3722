package com.dorvano.client.utilities;

import com.dorvano.data.AssistanceConfiguration;
import com.jackfelle.jfkit.data.Blocks;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * AppRTCClient is the interface representing an AppRTC client.
 */
public interface AppRTCClient {
  /**
   * Struct holding the signaling parameters of an AppRTC room.
   */
  class SignalingParameters {
    /**
     * ICE servers for the peer connection; ActyRTCClient may pass an empty list but never null.
     */
    public final List<PeerConnection.IceServer> iceServers;
    public final String otherPeerName;
    public final boolean initiator;
    /**
     * offerSdp and iceCandidates may be null; ActyRTCClient always passes null for both.
     */
    public final SessionDescription offerSdp;
    public final List<IceCandidate> iceCandidates;

    public SignalingParameters(List<PeerConnection.IceServer> iceServers, String otherPeerName, boolean initiator, SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
      this.iceServers = iceServers;
      this.otherPeerName = otherPeerName;
      this.initiator = initiator;
      this.offerSdp = offerSdp;
      this.iceCandidates = iceCandidates;
    }
  }

  /**
   * Connects using the given assistance configuration.
   */
  void connect(final AssistanceConfiguration configuration, final boolean initiator);

  /**
   * Send offer SDP to the other participant.
   */
  void sendOfferSdp(final SessionDescription sdp);

  /**
   * Send answer SDP to the other participant.
   */
  void sendAnswerSdp(final SessionDescription sdp);

  /**
   * Send Ice candidate to the other participant.
   */
  void sendLocalIceCandidate(final IceCandidate candidate);

  /**
   * Disconnect from room.
   */
  void disconnect();

  /**
   * Name of the peer that outgoing signaling messages are addressed to.
   */
  String getOtherPeerName();

  /**
   * Requests that the session be closed; the completion block goes to whatever performs the close.
   */
  void sendAcdCloseSession(final boolean hasConnectionFailed, final Blocks.Block completionBlock);

  void sendAcdPauseSession();

  /**
   * Callback interface for messages delivered on signaling channel.
   */
  interface SignalingEvents {
    /**
     * Callback fired once the room's signaling parameters
     * SignalingParameters are extracted.
     */
    void onConnectionParameters(final SignalingParameters params);

    /**
     * Callback fired once remote SDP is received.
     */
    void onRemoteDescription(final SessionDescription sdp);

    /**
     * Callback fired once remote Ice candidate is received.
     */
    void onRemoteIceCandidate(final IceCandidate candidate);

    /**
     * parameter is null when the remote command carries neither an action nor a value.
     */
    void onRemoteCommand(final String command, final String parameter);

    /**
     * Callback fired once channel is closed.
     */
    void onChannelClose(boolean forced);

    /**
     * Callback fired once channel is paused.
     */
    void onChannelPause();


    // Acty Meetings Callbacks
    void onRemoteMeetingStarted(String meetingID);

    void onRemoteMeetingStopped();
  }
}
