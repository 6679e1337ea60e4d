/*
 * Keeps https pages inside the web view and hands any other URL to another app through an intent
 * started from the activity. Both shouldOverrideUrlLoading overloads apply the same rule: one
 * covers the request-based callback and the other the string-based callback.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.StringTable;

final class ExternalLinkWebViewClient extends WebViewClient
{
    final CrunchyrollManagerActivity activity;

    ExternalLinkWebViewClient(CrunchyrollManagerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
        Uri url = request.getUrl();
        if (url.toString().startsWith("https:")) {
            // Returning false lets the web view load the URL itself.
            return false;
        } else {
            // Loading is stopped before the intent so the web view does not also try to open the
            // non-https URL.
            view.stopLoading();
            Intent intent = new Intent(StringTable.get(1653));
            intent.setData(url);
            intent.setFlags(402653184);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this URL; keep the current page.
            }
            // Returning true tells the web view the URL was handled, even when no app could open
            // it.
            return true;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("https:")) {
            return false;
        } else {
            view.stopLoading();
            Intent intent = new Intent(StringTable.get(1653));
            intent.setData(Uri.parse(url));
            intent.setFlags(402653184);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this URL; keep the current page.
            }
            return true;
        }
    }
}
