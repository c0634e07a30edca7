/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.ralbeno.mpc.hd.videolist;

public class Placeholder {
}
