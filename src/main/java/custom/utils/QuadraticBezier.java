/*
 * A class with no fields or methods, so its instances carry no state.
 */
package custom.utils;

public class QuadraticBezier {
}
