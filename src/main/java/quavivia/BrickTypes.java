/*
 * Empty interface implemented by QuaviviaBrick; it declares no members.
 */
package quavivia;

public interface BrickTypes {
}
