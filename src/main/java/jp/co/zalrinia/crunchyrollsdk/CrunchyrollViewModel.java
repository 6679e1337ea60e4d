package jp.co.zalrinia.crunchyrollsdk;

import androidx.lifecycle.ViewModel;

/**
 * Shared between CrunchyrollManagerActivity and its fragments: the current activity's refresher and
 * the last error handled.
 */
public class CrunchyrollViewModel extends ViewModel
{
    UiRefresher refresher;
    String errorMessage;
}
