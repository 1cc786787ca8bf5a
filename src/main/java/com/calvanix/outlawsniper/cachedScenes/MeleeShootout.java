/*
 * Reuses PvPShootout unchanged, declaring no fields or methods itself.
 */
package com.calvanix.outlawsniper.cachedScenes;

public class MeleeShootout extends PvPShootout {
	
	
}
