/*
 * Empty final class with only a public no-argument constructor.
 */
package net.cysadex.g240.htxtermfiscalandroid;

public final class ResourceIds {

    public ResourceIds() {
    }
}
