/*
 * Small holder that lets callers redraw the activity's current screen through showRoutedFragment.
 */
package jp.co.zalrinia.crunchyrollsdk;

final class UiRefresher
{
    final CrunchyrollManagerActivity activity;

    UiRefresher(CrunchyrollManagerActivity activity)
    {
        this.activity = activity;
    }

    public final void refresh()
    {
        this.activity.showRoutedFragment();
    }
}
