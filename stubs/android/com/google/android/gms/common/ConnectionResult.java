// Stand-in for Google Play services' ConnectionResult: the reason a GoogleApiClient could not connect.
// The stand-in client always connects, so no result is ever made; the type is there for
// OnConnectionFailedListener.
package com.google.android.gms.common;

/**
 * Empty here; Play services' result carries an error code.
 */
public class ConnectionResult {
}
