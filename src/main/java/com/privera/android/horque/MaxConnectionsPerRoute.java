/*
 * Per-route connection limit for the HTTP client: it allows up to 25 connections to each route,
 * whatever the route.
 */
package com.privera.android.horque;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

class MaxConnectionsPerRoute implements ConnPerRoute
{
	final HorqueActivity activity;
	
	MaxConnectionsPerRoute(HorqueActivity activity) {
		this.activity = activity;
	}
	
	public int getMaxForRoute(HttpRoute route) {
		return 25;
	}
}
