package com.google.android.apps.common.proguard;

/**
 * Marks a method whose only effect is its answer (a shrinker hint; nothing reads it at run time).
 */
public @interface SideEffectFree {
}
