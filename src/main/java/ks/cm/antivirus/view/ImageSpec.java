/*
 * Mutable holder for a drawable resource id and its target width and height in pixels.
 */
package ks.cm.antivirus.view;

public class ImageSpec {
	public int	resId;
	public int	width;
	public int	height;
}
