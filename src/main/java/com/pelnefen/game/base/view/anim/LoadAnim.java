/*
 * Empty class with no fields or methods, so it adds no behavior.
 */
package com.pelnefen.game.base.view.anim;

public class LoadAnim {
}
