/*
 * Kinds of tackle rig; PlayerState.getRigKind returns NOTHING, DONKA or POPL.
 */
package com.game.mrr.fishing;

/**
 * Public, unlike ActionType and AnimState, so other packages can use it.
 */
public enum RigKind
{
	POPL,
	DONKA,
	BLESNA,
	NOTHING
}
