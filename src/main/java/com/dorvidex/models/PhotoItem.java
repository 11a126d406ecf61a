/*
 * Serializable, so it can travel as an intent extra.
 */
package com.dorvidex.models;

import java.io.Serializable;

public class PhotoItem implements Serializable {
	/**
	 * Name of the photo, appended to the server URL.
	 */
	public String imageName;
}
