package com.brivofen.gota.action.engine;

/**
 * A cell of the battle board. The battle screen keeps references to cells but reads nothing from
 * them.
 */
public class BoardCell {
}
