package com.brivofen.gota.vo.server;

/**
 * Held by ActionsLogManager; no member of it is read or written yet.
 */
public class ActionLogSession {
}
