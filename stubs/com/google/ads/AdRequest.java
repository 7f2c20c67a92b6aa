// Stand-in for the old AdMob request (com.google.ads.AdRequest): an empty request, since no ad network
// is reachable here.
package com.google.ads;

public class AdRequest {
}
