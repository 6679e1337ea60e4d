/*
 * Immutable holder for a single activity reference, set once at construction and never changed.
 */
package app.login;

import jp.co.zalrinia.crunchyrollsdk.CrunchyrollManagerActivity;

public final class ActivityHolder {
    public final CrunchyrollManagerActivity activity;

    public ActivityHolder(CrunchyrollManagerActivity crunchyrollManagerActivity) {
        this.activity = crunchyrollManagerActivity;
    }
}
