package app.device.data;

/**
 * Names of the files, under the app's files directory, that the push code keeps its values in.
 */
public enum StorageKey {
    APP_VERSION_FILE_NAME("app_version"),
    OPERATOR_NAME_FILE_NAME("operator_name"),
    TOKEN_FILE_NAME("token");

    public final String value;

    StorageKey(String value) {
        this.value = value;
    }
}
