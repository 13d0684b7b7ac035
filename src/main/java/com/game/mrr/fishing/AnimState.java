/*
 * Declares six package-private animation state constants with no fields or methods.
 */
package com.game.mrr.fishing;

enum AnimState
{
	DEFOULT,
	WAIT,
	POKL,
	VYVOD,
	NOTHING,
	PREDVYVOD
}
