// Stand-in for Play services' API token (Api). The only one here is Drive.API, the local Drive stand-in.
package com.google.android.gms.common.api;

public final class Api {
}
