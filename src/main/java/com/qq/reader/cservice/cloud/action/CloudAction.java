/*
 * Subclasses supply a path name and a JSON body. CloudSyncHelper.sendAction appends the name to
 * CLOUD_ACTION_URL when it builds the request and takes the body through getRequestContent. An
 * owner int can be attached with setOwner.
 */
package com.qq.reader.cservice.cloud.action;

/**
 * A change to the user's books in the cloud, sent by {@link com.qq.reader.cservice.cloud.CloudSyncHelper}
 * to the cloud path of its name with its request as the body.
 */
public abstract class CloudAction {
    private int owner;

    /** The action's name, the last part of its path ("batdel", ...). */
    public abstract String getActionName();

    /** The JSON body of the request. */
    public abstract String getRequest();

    /** Who asked for the action (e.g. the hash of the object that sent it). */
    public void setOwner(int owner) {
        this.owner = owner;
    }
}
