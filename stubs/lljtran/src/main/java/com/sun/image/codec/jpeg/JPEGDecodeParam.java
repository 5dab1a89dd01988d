package com.sun.image.codec.jpeg;

/**
 * Stand-in for the JDK's long-gone com.sun.image.codec.jpeg.JPEGDecodeParam, which a method of
 * metadata-extractor 2.4 names in its signature: only for compiling against that library, never
 * called.
 */
public interface JPEGDecodeParam {
}
