package com.dorvidex.models;

import java.io.Serializable;

/**
 * A section of the app, handed to its screen as an argument.
 */
public class Section implements Serializable {
}
