package com.brivofen.gota.action.engine.model;

/**
 * Holder of the objects shown on the home base board. The home screen creates one but reads
 * nothing from it.
 */
public class MapObjectContainer {
}
