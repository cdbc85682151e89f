/*
 * Called by the renderer while a surface is being set up, and once it is ready.
 */
package com.calvalio.themonsteronefree;

public interface GLRendererListener {
	public void rendererLoading();
	public void rendererReady();
}
