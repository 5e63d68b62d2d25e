package com.vallavan.lib.leto.interfaces;

/** A context that is not the game container itself but can hand it out. */
public interface ILetoContainerProvider {
    ILetoContainer getLetoContainer();
}
