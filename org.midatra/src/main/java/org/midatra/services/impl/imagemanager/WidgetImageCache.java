package org.midatra.services.impl.imagemanager;

/**
 * The images a widget keeps for its media. A viewer with no such cache answers null to
 * getImageCache, as the full screen viewer does.
 */
public class WidgetImageCache {
}
