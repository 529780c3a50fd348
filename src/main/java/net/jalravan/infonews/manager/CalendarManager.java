/*
 * Declares an empty class with no fields or methods.
 */
package net.jalravan.infonews.manager;

public class CalendarManager {
}
