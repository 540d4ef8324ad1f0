package com.brivofen.gota.action.engine.popup;

/**
 * An animation shown over the battle board. The battle screen declares a list of them but adds
 * none.
 */
public class AnimationPopup {
}
