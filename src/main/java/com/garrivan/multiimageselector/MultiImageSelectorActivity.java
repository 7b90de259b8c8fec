package com.garrivan.multiimageselector;

import android.app.Activity;

/**
 * Picks pictures from the device's images.
 */
public class MultiImageSelectorActivity extends Activity {
}
