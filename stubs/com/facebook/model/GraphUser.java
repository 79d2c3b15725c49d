package com.facebook.model;

/**
 * Stand-in for the Facebook Android SDK's GraphUser: the graph object of a user.
 */
public interface GraphUser extends GraphObject {
}
