/*
 * Generic single-method callback that delivers one result value of type T.
 */
package app.channel;

public interface ResultCallback<T> {

    /**
     * 返回结果
     */
    void onResult(T result);

}
