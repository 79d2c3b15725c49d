package com.facebook.model;

/**
 * Stand-in for the Facebook Android SDK's OpenGraphAction: the graph object of an Open Graph
 * action, subclassed by the app's typed actions.
 */
public interface OpenGraphAction extends GraphObject {
}
