package login;

/** Told how a login attempt ended. */
public interface LoginCallback {
    void onSuccess();

    void onFailed();
}
