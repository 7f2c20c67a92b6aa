// Stand-in for Play services' OAuth scope (Scope): a name only, since the local Drive stand-in asks for no grant.
package com.google.android.gms.common.api;

public final class Scope {

    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
