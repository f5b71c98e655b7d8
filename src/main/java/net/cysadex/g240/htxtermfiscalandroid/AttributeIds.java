/*
 * Holds three fixed integer attribute identifiers in one public array.
 */
package net.cysadex.g240.htxtermfiscalandroid;

public final class AttributeIds {

public static final int[] attributeIds = {
	0x7f010000,
	0x7f010001,
	0x7f010002};
}
