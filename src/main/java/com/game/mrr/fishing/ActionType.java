/*
 * Declares five package-private action constants with no fields or methods.
 */
package com.game.mrr.fishing;

enum ActionType
{
	ZABROS,
	DOSTAT,
	PODSECHKA,
	VYVAGIVANIE,
	DEFOULT
}
