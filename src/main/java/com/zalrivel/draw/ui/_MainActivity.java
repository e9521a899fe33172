package com.zalrivel.draw.ui;

public class _MainActivity extends BaseActivity {}
