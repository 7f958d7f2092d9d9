/*
 * Stand-in for the imaging library's JPEG encoding parameters; the parts only carry it.
 */
package com.sun.media.jai.codec;

public class JPEGEncodeParam {
}
