/*
 * Empty Serializable base, so every entity subclass inherits the marker.
 */
package com.zalrivel.spanner.model;

import java.io.Serializable;

public class BasicEntity implements Serializable {
}
