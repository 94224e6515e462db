/*
 * Outcome of parseResponse: applied or not, and whether the server's result was unchanged.
 */
package app.onlineconfig;

public class ParseResult {
    public boolean success;
    public boolean cacheHit;

    public ParseResult(boolean success, boolean cacheHit) {
        this.success = success;
        this.cacheHit = cacheHit;
    }
}
