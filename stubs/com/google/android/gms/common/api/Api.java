// Stand-in for Google Play services' Api (a sign-in service, not rebuilt): an API that a client is built with, typed by its options.
package com.google.android.gms.common.api;

public final class Api<O> {
}
