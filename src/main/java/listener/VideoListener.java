package listener;

import androidx.annotation.NonNull;

/**
 * Grant the reward only when adClose is true; a plain close passes false.
 */
public interface VideoListener<T> {
    /**
     * Called once the video has closed; adClose is true when the reward was earned.
     */
    void onAdClose(@NonNull T result, boolean adClose);
}
