package com.pelnefen.game.base.db.impl;

/** The store of download records; DownloadTask holds a field of this type and calls nothing on it. */
public class DownloadDao {
}
