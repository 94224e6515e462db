/*
 * Callback with two completion signals, one plain and one carrying a message.
 */
package callbacks;

public interface ResultCallback {
    void onDone();

    void onDoneWithMessage(String message);
}
