/*
 * Empty interface implemented by QuaviviaBat and QuaviviaBrick; it declares no members.
 */
package quavivia;

public interface PickupTypes {
}
