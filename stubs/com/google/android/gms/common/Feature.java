// Stands in for Google Play services' Feature (an API feature a call may need; play-services-basement), which is not rebuilt here.
package com.google.android.gms.common;

public final class Feature {
}
