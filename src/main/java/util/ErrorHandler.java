/*
 * Empty class with no fields or methods, so it offers nothing to call.
 */
package util;

public class ErrorHandler {
}
