/*
 * Three constants naming where a transition comes from: top, bottom or elsewhere.
 */
package co.zalretra.hamloodriver.model;

public enum TransitionType {
    FROM_TOP,
    FROM_BOTTOM,
    OTHER
}
