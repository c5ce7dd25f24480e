package com.galravex.lib.base.model;

/**
 * A presenter's model; onDestroy drops what it holds.
 */
public abstract class BaseModel {
    public abstract void onDestroy();
}
