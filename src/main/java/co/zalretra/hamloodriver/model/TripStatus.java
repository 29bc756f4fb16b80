/*
 * Trip stages in declaration order, from no trip to reaching the destination.
 */
package co.zalretra.hamloodriver.model;

public enum TripStatus {
    NONE,
    GOING_TO_ORIGIN,
    REACHED_ORIGIN,
    RECIEVED_PACKAGE,
    REACHED_DESTINATION
}
