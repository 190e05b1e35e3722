/*
 * Marks the network listener type that the expert network manager expects.
 */
package app.chat.requests;

public interface ExpertSession extends NetworkListener {}
