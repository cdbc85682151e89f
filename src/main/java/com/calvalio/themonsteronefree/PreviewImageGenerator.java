package com.calvalio.themonsteronefree;

/*
 * Chooses the pictures that the loading screen shows between levels
 */
public class PreviewImageGenerator {
	/**
	 * The monster's picture first, then the help pictures; every level shows the same slides.
	 */
	public static int[] generatePreviewImages(int levelNumber) {
		return new int[] { R.raw.monster, R.raw.help1, R.raw.help2 };
	}
}
