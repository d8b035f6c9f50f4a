package message;

import androidx.annotation.NonNull;

/** Receives the messages sent to one name space. */
public abstract class MessageFactory {
    /**
     * Compared with equals on every send, so it must not be null.
     */
    @NonNull
    public abstract String onGetNameSpace();

    public abstract void onReceive(@NonNull Message message);
}
