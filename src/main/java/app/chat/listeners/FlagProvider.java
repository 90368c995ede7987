/*
 * Single-method interface through which an implementer reports one boolean state.
 */
package app.chat.listeners;

public interface FlagProvider {
    boolean isReady();
}
