/*
 * One-method interface whose implementers run an app version check in checkAppVersion().
 */
package app.version;

public interface VersionTask {
    void checkAppVersion();
}
