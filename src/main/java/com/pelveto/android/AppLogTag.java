package com.pelveto.android;

/**
 * Names the application in log output; ResourceProvider keeps it as its log tag.
 */
public final class AppLogTag {

	private AppLogTag() {
	}
}
