package com.ixletra.virtualblackboardteacher.customclass;

import android.graphics.Path;

/**
 * A drawn stroke as DrawingView keeps it in its path lists.
 */
public class CustomPath extends Path {
}
