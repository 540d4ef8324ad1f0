package com.brivofen.gota.services;

/**
 * No remote call is made through this service.
 */
public interface ActionLogServiceApi {
}
