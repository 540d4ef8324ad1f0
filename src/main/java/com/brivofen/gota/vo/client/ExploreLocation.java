package com.brivofen.gota.vo.client;

/**
 * A location to explore on the world map. No member of it is used yet.
 */
public class ExploreLocation {
}
