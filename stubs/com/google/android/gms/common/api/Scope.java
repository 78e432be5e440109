// Stand-in for Google Play services' Scope (not served here): names an OAuth scope for Builder.addScope.
package com.google.android.gms.common.api;

public final class Scope {
}
