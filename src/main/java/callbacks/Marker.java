/*
 * Empty interface with no methods; implementing it adds only the type.
 */
package callbacks;

public interface Marker {
}
