/*
 * Declares an empty final class, which has no fields, methods or behavior.
 */
package net.pubnative.lite.sdk.mraid;

public final class KOurg {
}
