package ru.ralnerel.reborn.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the screens that host support fragments.
 */
public abstract class BaseQipActivity extends FragmentActivity {
}
