/*
 * Three fixed package colours, with ordinals in the order GREEN, BLUE, RED.
 */
package co.zalretra.hamloodriver.model;

public enum PackageColor {
    GREEN, BLUE,RED
}
