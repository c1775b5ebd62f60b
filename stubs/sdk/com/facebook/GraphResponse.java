package com.facebook;

/** Stand-in for the Facebook SDK's Graph API response (the SDK's dependencies don't resolve here). */
public class GraphResponse {
}
