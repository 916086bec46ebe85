package com.calbevan.app;

/**
 * enum of types of Guide slides
 */
public enum GuideSlideType
{
	/**
	 * Passed to GuideSlideFragment as a Serializable argument under slideTypeKey.
	 */
	NOTIFICATION,
	SHORTCUT,
	UNLOCK,
	WALLPAPER,
	BRANDING
}
