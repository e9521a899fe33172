/*
 * Bare activity with no code of its own beyond Activity.
 */
package com.zalrivel.draw.ui;

import android.app.Activity;

public class _SplashActivity extends Activity {}
