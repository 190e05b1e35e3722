/*
 * Customer-side network listener type; declares no members of its own.
 */
package app.chat.requests;

public interface CustomerAccount extends NetworkListener {
}
