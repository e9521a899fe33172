/*
 * Empty activity that inherits all its behaviour from BaseActivity.
 */
package com.zalrivel.draw.ui;

public class _SettingsActivity extends BaseActivity {}
